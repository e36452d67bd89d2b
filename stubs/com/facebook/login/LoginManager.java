// Stand-in for the Facebook Android SDK: a plain local login. Logging in grants the permissions asked for at once, with a local token, and tells the registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {

    /** How long a local token lasts, as a long-lived Facebook token does. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager instance = new LoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = new AccessToken("local-" + UUID.randomUUID(), "local-user", permissions,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(token);
        Log.i("LoginManager", "Logged in: " + token);
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            mainHandler.post(() -> target.onSuccess(new LoginResult(token)));
        }
    }

    /** Tells the callback, on the main thread, the current token while it has not expired. */
    public void retrieveLoginStatus(Context context, LoginStatusCallback responseCallback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        mainHandler.post(() -> {
            if (token != null && !token.isExpired()) {
                responseCallback.onCompleted(token);
            } else {
                responseCallback.onFailure();
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
