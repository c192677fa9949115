package com.qiyukf;

import java.util.ArrayList;
import java.util.List;

@ProtocolCommand(service = 7, command = "25")
public class a1 extends BaseCommand {

    List<PacketReader> d;

    @Override
    public InboundPacket parseResponse(InboundPacket data) throws Exception {
        // The leading count sets how many property items follow, each reading the same data in turn.
        int count = ByteCodec.readCount(data);
        this.d = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            PacketReader item = new PacketReader();
            item.readFrom(data);
            this.d.add(item);
        }
        return null;
    }

    @Override
    protected boolean i() {
        return getSession().getCommandId() == 25 && getResCode() == 700;
    }

    public List<PacketReader> j() {
        return this.d;
    }
}
