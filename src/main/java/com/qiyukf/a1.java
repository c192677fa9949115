/*
 * Parses a service 7, command 25 response into a list of PacketReader properties read in order
 * from one packet.
 */
package com.qiyukf;

import java.util.ArrayList;
import java.util.List;

@ProtocolCommand(service = 7, command = "25")
public class a1 extends BaseCommand {

    List<PacketReader> properties;

    @Override
    public InboundPacket parseResponse(InboundPacket data) throws Exception {
        // The leading count sets how many properties follow, each reading the same data in turn.
        int count = ByteCodec.readCount(data);
        this.properties = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            PacketReader item = new PacketReader();
            item.readFrom(data);
            this.properties.add(item);
        }
        return null;
    }

    @Override
    protected boolean i() {
        // True only when the session command id is 25 and the result code is 700.
        return getSession().getCommandId() == 25 && getResCode() == 700;
    }

    public List<PacketReader> getProperties() {
        return this.properties;
    }
}
