// Stand-in for Google Play services auth: OAuth tokens for the account signed in through the local Google Sign-In stand-in. Tokens are local, one per account and scope, kept for the process.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

    private static final Map<String, String> tokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    /**
     * scope is "oauth2:" followed by space-separated scope URIs. Only the signed-in account gets a
     * token, and only for scopes it was granted at sign-in.
     */
    public static synchronized String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (signedIn == null || !signedIn.getEmail().equals(account.name)) {
            throw new GoogleAuthException("Account not signed in: " + account.name);
        }
        if (!scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("Unsupported scope: " + scope);
        }
        for (String uri : scope.substring("oauth2:".length()).trim().split("\\s+")) {
            if (!signedIn.getGrantedScopes().contains(new Scope(uri))) {
                throw new GoogleAuthException("Scope not granted: " + uri);
            }
        }
        String key = account.name + " " + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = "local-" + UUID.randomUUID();
            tokens.put(key, token);
        }
        return token;
    }
}
