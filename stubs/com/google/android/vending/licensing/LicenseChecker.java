// Stand-in for the Play Licensing Library (LVL): there is no licence server here, so every check is refused (dontAllow(Policy.NOT_LICENSED), on the main thread).
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker {

    private final String packageName;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.packageName = context.getPackageName();
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        Log.i("LicenseChecker", "No licence for " + packageName + ": access refused");
        new Handler(Looper.getMainLooper()).post(() -> callback.dontAllow(Policy.NOT_LICENSED));
    }
}
