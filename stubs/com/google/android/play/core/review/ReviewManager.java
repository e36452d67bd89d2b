// Stand-in for the Play In-App Review library: there is no Play Store card here. A review flow is granted and "shown" by writing it to the log; as with Play, the caller learns nothing about what the user did.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {

    private final String packageName;

    ReviewManager(Context context) {
        this.packageName = context.getPackageName();
    }

    public Task<ReviewInfo> requestReviewFlow() {
        TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        source.setResult(new ReviewInfo(packageName));
        return source.getTask();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "Review card for " + reviewInfo.packageName + " over " + activity.getClass().getSimpleName());
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
