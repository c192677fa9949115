/*
 * Carries one AI event's base fields plus latency and byte counts, and moves them across a Parcel
 * or into a report map. writeToParcel and readFromParcel each let the base class handle its fields
 * first, then handle the three longs in one fixed order. equals and hashCode both combine the base
 * class result with the three longs, so equal records hash alike. toMap reads the trace ID from
 * the dispatcher singleton each time it runs rather than from the record.
 */
package com.qiyukf;

import android.os.Parcel;
import android.os.Parcelable;

import com.qiyukf.nimlib.apm.model.BaseEventModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AIEventRecord extends BaseEventModel<EventExtension> {
    private long latency;
    private long receivedBytes;
    private long sentBytes;

    public AIEventRecord() {
    }

    public long getLatency() {
        return this.latency;
    }

    public long getSentBytes() {
        return this.sentBytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals an AIEventRecord,
        // even when every field matches.
        if (obj != null && AIEventRecord.class == obj.getClass()) {
            if (super.equals(obj)) {
                AIEventRecord record = (AIEventRecord) obj;
                return this.latency == record.latency &&
                        this.sentBytes == record.sentBytes &&
                        this.receivedBytes == record.receivedBytes;
            }
            return false;
        }
        return false;
    }

    @Override
    public Parcelable.Creator<EventExtension> getCreator() {
        return EventExtension.CREATOR;
    }

    @Override
    public String getEventKey() {
        return "nos";
    }

    @Override
    public int hashCode() {
        return Objects.hash(Integer.valueOf(super.hashCode()), Long.valueOf(this.latency), Long.valueOf(this.sentBytes), Long.valueOf(this.receivedBytes));
    }

    @Override
    public void readFromParcel(Parcel dest) {
        super.readFromParcel(dest);
        // Reads must follow the write order in writeToParcel (latency, sentBytes, receivedBytes);
        // changing one side alone shifts every later value.
        this.latency = dest.readLong();
        this.sentBytes = dest.readLong();
        this.receivedBytes = dest.readLong();
    }

    @Override
    public Map<String, Object> toMap(Map<String, Object> map) {
        String traceId = RequestDispatcher.getInstance().getTraceId();
        // A null user, action or trace ID leaves its key out of the map, while start_time,
        // duration and state are written every time.
        if (getUserId() != null) {
            map.put("user_id", getUserId());
        }
        if (getAction() != null) {
            map.put("action", getAction());
        }
        if (traceId != null) {
            map.put("trace_id", traceId);
        }
        map.put("start_time", getStartTime());
        map.put("duration", getDuration());
        map.put("state", getState());
        List<EventExtension> extension = getExtension();
        // When the extension list is null the key is left out; otherwise null items are skipped,
        // so a list [a, null, b] gives two maps.
        if (extension != null) {
            ArrayList list = new ArrayList();
            for (EventExtension extensionItem : extension) {
                if (extensionItem == null) {
                    continue;
                }
                list.add(extensionItem.toMap());
            }
            map.put("extension", list);
        }
        return map;
    }

    @Override
    public void writeToParcel(Parcel dest, int outFlags) {
        super.writeToParcel(dest, outFlags);
        dest.writeLong(this.latency);
        dest.writeLong(this.sentBytes);
        dest.writeLong(this.receivedBytes);
    }

    protected AIEventRecord(Parcel parcel) {
        super(parcel);
    }

    public void setLatency(long latency) {
        this.latency = latency;
    }
    public void setSentBytes(long sentBytes) {
        this.sentBytes = sentBytes;
    }
    /**
     * Builds records through the protected Parcel constructor, which hands the parcel to the base
     * class.
     */
    public static final Parcelable.Creator<AIEventRecord> CREATOR = new Parcelable.Creator<AIEventRecord>() {
        @Override
        public AIEventRecord createFromParcel(Parcel parcel) {
            return new AIEventRecord(parcel);
        }

        @Override
        public AIEventRecord[] newArray(int size) {
            return new AIEventRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
