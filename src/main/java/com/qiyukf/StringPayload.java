/*
 * Request for service 6, command 25 with a map-style body: an int count, then for each entry an
 * int key and its value. Only key 0 is filled, holding the text, so null text writes a count of 0
 * and no entries.
 */
package com.qiyukf;

import android.util.SparseArray;

public class StringPayload extends ProtocolRequest {

    private String text;

    public StringPayload(String s) {
        text = s;
    }

    @Override
    public OutboundPacket serialize() {
        OutboundPacket outboundPacket = new OutboundPacket();
        SparseArray<String> strMap = new SparseArray();
        SparseArray<byte[]> binaryMap = new SparseArray(1);

        if (text != null) {
            strMap.put(0, text);
        }

        // The count comes first so the reader knows how many key/value pairs follow.
        outboundPacket.put(ByteCodec.wrapInt(strMap.size()));
        for (int i = 0; i < strMap.size(); ++i) {
            final int key = strMap.keyAt(i);
            outboundPacket.put(ByteCodec.wrapInt(key));
            if (binaryMap.indexOfKey(key) >= 0) {
                outboundPacket.putBytes(binaryMap.get(key));
            } else {
                outboundPacket.putString(strMap.valueAt(i));
            }
        }
        return outboundPacket;
    }

    @Override
    public byte getCommandId() {
        return 25;
    }

    @Override
    public byte getServiceId() {
        return 6;
    }
}
