// Stand-in for Twitter Kit's TweetComposer: show() hands the text (and image) to the Twitter app when it is installed, else opens the web composer with the text.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class TweetComposer {

    static final String TWITTER_PACKAGE = "com.twitter.android";
    static final String WEB_INTENT_URL = "https://twitter.com/intent/tweet?text=";

    private TweetComposer() {
    }

    public static class Builder {
        private final Context context;
        private String text = "";
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.image = imageUri;
            return this;
        }

        public void show() {
            Intent intent;
            if (isTwitterInstalled()) {
                intent = new Intent(Intent.ACTION_SEND)
                        .setPackage(TWITTER_PACKAGE)
                        .putExtra(Intent.EXTRA_TEXT, text);
                if (image != null) {
                    intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setType("text/plain");
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_INTENT_URL + Uri.encode(text)));
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        private boolean isTwitterInstalled() {
            try {
                context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
