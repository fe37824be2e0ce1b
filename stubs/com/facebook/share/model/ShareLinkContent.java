/* Stand-in for the Facebook SDK's ShareLinkContent: a link to share; of its title, text and image only the link is kept. */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public static final class Builder {
        private Uri contentUrl;

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }

    private final Uri contentUrl;

    private ShareLinkContent(Builder b) {
        contentUrl = b.contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
