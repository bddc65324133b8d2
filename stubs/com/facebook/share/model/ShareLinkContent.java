// Stand-in for the Facebook SDK's ShareLinkContent: link content, with its builder.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    ShareLinkContent(Uri contentUrl, ShareHashtag hashtag) {
        super(contentUrl, hashtag);
    }

    @Override
    public String toString() {
        return "link " + contentUrl + " " + hashtag;
    }

    public static final class Builder extends ShareContent.Builder {
        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, hashtag);
        }
    }
}
