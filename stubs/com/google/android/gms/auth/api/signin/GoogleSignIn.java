// Stand-in for Google Sign-In (Play services auth): a plain local sign-in. The account signed in is kept in the app's shared preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extra of the sign-in Intent: the scope URIs asked for. */
    static final String EXTRA_SCOPES = "scopes";
    /** Extra of the answer to the sign-in Intent: the account name chosen (as AccountManager.KEY_ACCOUNT_NAME). */
    public static final String EXTRA_ACCOUNT_NAME = "authAccount";
    /** The name used when the answer names no account. */
    static final String LOCAL_ACCOUNT_NAME = "local.user@localhost";

    private static final String PREFS = "com.google.android.gms.signin";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SCOPES = "scopes";

    // The sign-in under way: where to keep its account, and the scopes it asked for.
    private static Context signInContext;
    private static Set<Scope> signInScopes = new LinkedHashSet<>();

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String uri : prefs.getStringSet(KEY_SCOPES, new LinkedHashSet<>())) {
            scopes.add(new Scope(uri));
        }
        return new GoogleSignInAccount(email, scopes);
    }

    /** True when the account was granted every one of the scopes. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.getGrantedScopes().contains(scope)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the answer to the sign-in Intent. No data means the sign-in was cancelled (a failed Task
     * with ApiException status 12501); otherwise the named account (or the local one) is signed in
     * with the scopes asked for, and the Task has it.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        if (data == null) {
            source.setException(new ApiException(12501, "Sign-in cancelled"));
            return source.getTask();
        }
        String email = data.getStringExtra(EXTRA_ACCOUNT_NAME);
        GoogleSignInAccount account;
        synchronized (GoogleSignIn.class) {
            account = new GoogleSignInAccount(email != null ? email : LOCAL_ACCOUNT_NAME, signInScopes);
            if (signInContext != null) {
                store(signInContext, account);
            }
        }
        source.setResult(account);
        return source.getTask();
    }

    static synchronized void signInStarted(Context context, Set<Scope> scopes) {
        signInContext = context;
        signInScopes = new LinkedHashSet<>(scopes);
    }

    /** Remembers the account signed in, or forgets it for null. */
    static void store(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (account == null) {
            editor.clear();
        } else {
            Set<String> uris = new LinkedHashSet<>();
            for (Scope scope : account.getGrantedScopes()) {
                uris.add(scope.getScopeUri());
            }
            editor.putString(KEY_EMAIL, account.getEmail()).putStringSet(KEY_SCOPES, uris);
        }
        editor.commit();
    }
}
