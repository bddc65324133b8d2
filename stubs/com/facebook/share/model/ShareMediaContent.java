// Stand-in for the Facebook SDK's ShareMediaContent: media content (photos and videos), with its builder.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class ShareMediaContent extends ShareContent {
    public final List<ShareMedia> media;

    ShareMediaContent(List<ShareMedia> media) {
        // Link and hashtag are always null here; the SDK's media builder can also set both.
        super(null, null);
        this.media = media;
    }

    @Override
    public String toString() {
        return "media " + media;
    }

    public static final class Builder {
        private final List<ShareMedia> media = new ArrayList<ShareMedia>();

        public Builder addMedium(ShareMedia medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(media);
        }
    }
}
