// Stand-in for the Facebook SDK's ShareHashtag: the hashtag shown with a shared post.
package com.facebook.share.model;

public class ShareHashtag {

    final String hashtag;

    private ShareHashtag(Builder builder) {
        this.hashtag = builder.hashtag;
    }

    public static class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(this);
        }
    }
}
