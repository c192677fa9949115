// Stand-in for the Naver Login SDK: com.navercorp.nid.profile.data.NidProfile (only the user id).
package com.navercorp.nid.profile.data;

public class NidProfile {
    private final String id;

    public NidProfile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
