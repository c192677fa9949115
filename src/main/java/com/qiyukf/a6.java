/*
 * Builds the service 7, command 18 request as integer-keyed string properties, where the session
 * type picks both a type code and the receiver's key.
 */
package com.qiyukf;

import android.util.SparseArray;

import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;

public class a6 extends ProtocolRequest {

    public String receiverId;
    public SessionTypeEnum sessionType;
    public boolean notify;
    public boolean history;
    public String extra;

    public a6(String receiverId, SessionTypeEnum sessionType, boolean notify, boolean history, String extra) {
        this.sessionType = sessionType;
        this.receiverId = receiverId;
        // Only P2P sessions honor the notify argument; every other session type forces it true.
        this.notify = sessionType != SessionTypeEnum.P2P || notify;
        this.history = history;
        this.extra = extra;
    }

    @Override
    public OutboundPacket serialize() {
        SparseArray values = new SparseArray();
        SparseArray binaryValues = new SparseArray(1);
        boolean isP2p = this.sessionType == SessionTypeEnum.P2P;
        // Key 0 holds "1" for P2P and "2" otherwise, and the receiver goes under key 1 for P2P or
        // key 3 otherwise.
        values.put(0, "" + (isP2p ? 1 : 2));
        int receiverKey = isP2p ? 1 : 3;
        String receiver = this.receiverId;
        if (receiver != null) {
            values.put(receiverKey, receiver);
        }
        values.put(2, "" + (this.notify ? 1 : 0));
        values.put(4, "" + (this.history ? 1 : 0));
        String extra = this.extra;
        if (extra != null) {
            values.put(7, extra);
        }
        OutboundPacket packer = new OutboundPacket();
        // The packet is the entry count followed by key/value pairs in SparseArray's ascending key
        // order; a P2P request with a receiver and no extra writes count 4 and keys 0, 1, 2, 4.
        packer.put(ByteCodec.wrapInt(values.size()));
        for (int index = 0; index < values.size(); index++) {
            int key = values.keyAt(index);
            packer.put(ByteCodec.wrapInt(key));
            if (binaryValues.indexOfKey(key) >= 0) {
                packer.putBytes((byte[]) binaryValues.get(key));
            } else {
                packer.putString((String) values.valueAt(index));
            }
        }
        return packer;
    }

    @Override
    public byte getCommandId() {
        return 18;
    }

    @Override
    public byte getServiceId() {
        return 7;
    }
}
