// Stand-in for the Qiyu SDK's base of reported events (com.qiyukf.nimlib.apm.model.BaseEventModel): who, what, when,
// how long, the outcome and the extensions of an event, in parcel form; an event reads its parcel form (its own
// fields too) when made from a parcel.
package com.qiyukf.nimlib.apm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Subclasses supply the extension creator, the event key and the map form; writeToParcel and
 * readFromParcel keep the same field order, and equality compares all six fields, the extension
 * list included.
 */
public abstract class BaseEventModel<T extends BaseEventExtension> implements Parcelable {
    private String userId;
    private String action;
    private long startTime;
    private long duration;
    private int state;
    private List<T> extension = new ArrayList<>();

    public BaseEventModel() {
    }

    protected BaseEventModel(Parcel in) {
        readFromParcel(in);
    }

    public abstract Parcelable.Creator<T> getCreator();

    public abstract String getEventKey();

    public abstract Map<String, Object> toMap(Map<String, Object> map);

    public void readFromParcel(Parcel in) {
        userId = in.readString();
        action = in.readString();
        startTime = in.readLong();
        duration = in.readLong();
        state = in.readInt();
        extension = in.createTypedArrayList(getCreator());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(action);
        dest.writeLong(startTime);
        dest.writeLong(duration);
        dest.writeInt(state);
        dest.writeTypedList(extension);
    }

    public String getUserId() {
        return userId;
    }

    public String getAction() {
        return action;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getState() {
        return state;
    }

    public List<T> getExtension() {
        return extension;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseEventModel)) {
            return false;
        }
        BaseEventModel<?> that = (BaseEventModel<?>) o;
        return Objects.equals(userId, that.userId) && Objects.equals(action, that.action) && startTime == that.startTime
                && duration == that.duration && state == that.state && Objects.equals(extension, that.extension);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, action, startTime, duration, state, extension);
    }
}
