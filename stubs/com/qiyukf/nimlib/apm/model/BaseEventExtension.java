// Stand-in for the Qiyu SDK's base of event extensions (com.qiyukf.nimlib.apm.model.BaseEventExtension): a parcelable
// part of an event with a map form. The base has no fields: two of the same class are the same.
package com.qiyukf.nimlib.apm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class BaseEventExtension implements Parcelable {
    public BaseEventExtension() {
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    public boolean isSame(BaseEventExtension other) {
        return equals(other);
    }

    public void readFromParcel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public Map<String, Object> toMap() {
        return new HashMap<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
