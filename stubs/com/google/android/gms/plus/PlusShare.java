// Stand-in for Google+ sharing (Play services plus): the service is gone, so the Builder makes a plain ACTION_SEND Intent with the text and the link.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private String text = "";
        private Uri contentUrl;

        public Builder(Context context) {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text == null ? "" : text.toString();
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            contentUrl = uri;
            return this;
        }

        public Intent getIntent() {
            String body = contentUrl == null ? text : (text.isEmpty() ? contentUrl.toString() : text + "\n" + contentUrl);
            return new Intent(intent).putExtra(Intent.EXTRA_TEXT, body);
        }
    }
}
