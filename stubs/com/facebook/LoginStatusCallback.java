// Stand-in for the Facebook Android SDK: hears whether a user is still logged in.
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
