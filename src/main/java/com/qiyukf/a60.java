/*
 * Parses a service 7, command 8 response: a count, then that many PacketReader items, each reading
 * its part of the same packet in turn.
 */
package com.qiyukf;

import java.util.ArrayList;

@ProtocolCommand(service = 7, command = "8")
public class a60 extends BaseCommand {

    ArrayList<PacketReader> properties;

    @Override
    public InboundPacket parseResponse(InboundPacket data) throws Exception {
        int count = ByteCodec.readCount(data);
        this.properties = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            PacketReader item = new PacketReader();
            item.readFrom(data);
            this.properties.add(item);
        }
        return null;
    }

    public ArrayList<PacketReader> getProperties() {
        return this.properties;
    }
}
