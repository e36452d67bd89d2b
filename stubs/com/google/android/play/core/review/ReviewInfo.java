// Stand-in for the Play In-App Review library: a ticket to show the review card once.
package com.google.android.play.core.review;

public final class ReviewInfo {

    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
