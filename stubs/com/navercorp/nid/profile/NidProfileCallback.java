// Stand-in for the Naver Login SDK: com.navercorp.nid.profile.NidProfileCallback.
package com.navercorp.nid.profile;

public interface NidProfileCallback<T> {
    void onSuccess(T result);

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
