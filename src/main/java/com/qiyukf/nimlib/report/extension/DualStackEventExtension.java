/*
 * Carries the fields of a dual-stack event (family, target, duration, state, code and message) on
 * top of BaseEventExtension, and moves them through Android Parcels and into the map used for
 * reporting. equals and hashCode cover all six fields plus the base class. isSame compares only
 * family, target, state and code plus the base, so two events that differ just in duration or
 * message still count as the same. writeToParcel and readFromParcel must keep the same field
 * order, with base fields first.
 */
package com.qiyukf.nimlib.report.extension;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qiyukf.nimlib.apm.model.BaseEventExtension;

import java.util.Map;
import java.util.Objects;

public class DualStackEventExtension extends BaseEventExtension {
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DualStackEventExtension)) {
            return false;
        }
        DualStackEventExtension that = (DualStackEventExtension) o;
        // TextUtils.equals treats two nulls as equal, so an unset family or target on both sides
        // matches.
        if (!TextUtils.equals(this.getFamily(), that.getFamily())) {
            return false;
        }
        if (!TextUtils.equals(this.getTarget(), that.getTarget())) {
            return false;
        }
        if (this.getDuration() != that.getDuration()) {
            return false;
        }
        if (this.getState() != that.getState()) {
            return false;
        }
        if (this.getCode() != that.getCode()) {
            return false;
        }
        if (!TextUtils.equals(this.getMessage(), that.getMessage())) {
            return false;
        }
        return super.equals(o);
    }

    public int getCode() {
        return code;
    }

    public long getDuration() {
        return duration;
    }

    public String getFamily() {
        return family;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get equal hash codes.
        return Objects.hash(super.hashCode(), family, target, duration, state, code, message);
    }

    @Override
    public boolean isSame(BaseEventExtension other) {
        if (!(other instanceof DualStackEventExtension)) {
            return false;
        }
        DualStackEventExtension otherExt = (DualStackEventExtension) other;
        if (!super.isSame(other)) {
            return false;
        }

        // Unlike equals, duration and message are not compared here.
        return TextUtils.equals(family, otherExt.family) && TextUtils.equals(target, otherExt.target)
                && state == otherExt.state && code == otherExt.code;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Reads in the order writeToParcel writes: base fields, then family, target, duration,
        // state, code and message. Changing the order on one side without the other shifts every
        // later value.
        super.readFromParcel(in);
        family = in.readString();
        target = in.readString();
        duration = in.readLong();
        state = in.readInt();
        code = in.readInt();
        message = in.readString();
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public Map<String, Object> toMap() {
        // Adds this class's six entries to the base map under the KEY_ constants; toString prints
        // this same map.
        Map<String, Object> m = super.toMap();
        m.put(KEY_FAMILY, family);
        m.put(KEY_TARGET, target);
        m.put(KEY_DURATION, duration);
        m.put(KEY_STATE, state);
        m.put(KEY_CODE, code);
        m.put(KEY_MESSAGE, message);
        return m;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.getFamily());
        dest.writeString(this.getTarget());
        dest.writeLong(this.getDuration());
        dest.writeInt(this.getState());
        // code is read back with readInt
        dest.writeInt(this.getCode());
        dest.writeString(this.getMessage());
    }

    private int code;
    private long duration;
    private String family;
    private String message;
    private int state;
    private String target;

    public DualStackEventExtension() {
    }

    /**
     * Used by CREATOR to rebuild an instance from a parcel written by writeToParcel.
     */
    protected DualStackEventExtension(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable factory: createFromParcel returns the instance as Object, and newArray builds a
     * typed DualStackEventExtension array.
     */
    public static final Parcelable.Creator<DualStackEventExtension> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new DualStackEventExtension(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new DualStackEventExtension[size];
        }
    };

    /**
     * Map keys that toMap writes.
     */
    public static final String KEY_FAMILY = "family";
    public static final String KEY_TARGET = "target";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_STATE = "state";
    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";
}
