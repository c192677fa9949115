// Stand-in for the Facebook SDK's ShareLinkContent: a link to share, with an optional quote.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Unlike the SDK class, this one has no getQuote, and its Builder neither extends a shared content
 * builder nor offers readFrom; the quote shows only in toBundle, under the key quote, as null when
 * unset.
 */
public final class ShareLinkContent extends ShareContent {

    private final String quote;

    private ShareLinkContent(Builder builder) {
        super(builder.contentUrl, builder.peopleIds, builder.placeId, builder.ref, builder.shareHashtag);
        this.quote = builder.quote;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("quote", quote);
        return bundle;
    }

    public static final class Builder {
        private Uri contentUrl;
        private List<String> peopleIds;
        private String placeId;
        private String ref;
        private ShareHashtag shareHashtag;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            this.peopleIds = peopleIds;
            return this;
        }

        public Builder setPlaceId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        public Builder setRef(String ref) {
            this.ref = ref;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
