/*
 * Stand-in for Google+ sharing (play-services-plus is no longer served): builds the share Intent
 * addressed to the Google+ app.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;

public final class PlusShare {
    private PlusShare() {
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

        public Builder(Activity activity) {
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
