// Stand-in for the Facebook SDK's ShareContent: the fields common to shared content (link, people, place, ref,
// hashtag). toBundle is the form in which the share dialog hands it to the share screen.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareContent {

    final Uri contentUrl;
    final List<String> peopleIds;
    final String placeId;
    final String ref;
    final ShareHashtag shareHashtag;

    ShareContent(Uri contentUrl, List<String> peopleIds, String placeId, String ref, ShareHashtag shareHashtag) {
        this.contentUrl = contentUrl;
        this.peopleIds = peopleIds == null ? null : new ArrayList<>(peopleIds);
        this.placeId = placeId;
        this.ref = ref;
        this.shareHashtag = shareHashtag;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (contentUrl != null) {
            bundle.putString("link", contentUrl.toString());
        }
        if (peopleIds != null) {
            bundle.putStringArrayList("tags", new ArrayList<>(peopleIds));
        }
        bundle.putString("place", placeId);
        bundle.putString("ref", ref);
        if (shareHashtag != null) {
            bundle.putString("hashtag", shareHashtag.hashtag);
        }
        return bundle;
    }
}
