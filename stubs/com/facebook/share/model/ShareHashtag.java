// Stand-in for the Facebook SDK's ShareHashtag: a share's hashtag, with its builder.
package com.facebook.share.model;

public final class ShareHashtag {
    public final String hashtag;

    ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    @Override
    public String toString() {
        return hashtag;
    }

    public static final class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
