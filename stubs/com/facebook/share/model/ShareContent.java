// Stand-in for the Facebook SDK's ShareContent: shared content (a link and a hashtag), with its builder.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
    public final Uri contentUrl;
    public final ShareHashtag hashtag;

    protected ShareContent(Uri contentUrl, ShareHashtag hashtag) {
        this.contentUrl = contentUrl;
        this.hashtag = hashtag;
    }

    public abstract static class Builder {
        protected Uri contentUrl;
        protected ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }
    }
}
