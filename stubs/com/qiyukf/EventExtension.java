// Stand-in for the Qiyu SDK's extension of an AIEventRecord: a BaseEventExtension with its CREATOR.
package com.qiyukf;

import android.os.Parcel;
import android.os.Parcelable;

import com.qiyukf.nimlib.apm.model.BaseEventExtension;

public class EventExtension extends BaseEventExtension {
    public static final Parcelable.Creator<EventExtension> CREATOR = new Parcelable.Creator<EventExtension>() {
        @Override
        public EventExtension createFromParcel(Parcel in) {
            EventExtension extension = new EventExtension();
            extension.readFromParcel(in);
            return extension;
        }

        @Override
        public EventExtension[] newArray(int size) {
            return new EventExtension[size];
        }
    };
}
