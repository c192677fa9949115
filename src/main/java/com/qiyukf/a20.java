package com.qiyukf;

import com.qiyukf.nimlib.sdk.event.model.EventSubscribeResult;

import java.util.ArrayList;

@ProtocolCommand(service = 14, command = {"6", "7"})
public class a20 extends BaseCommand {

    private ArrayList<EventSubscribeResult> d;

    @Override
    public InboundPacket parseResponse(InboundPacket data) throws Exception {
        int count;
        // The list stays null unless data.remaining() and the count are both positive, so j() can return
        // null.
        if (data.remaining() > 0 && (count = ByteCodec.readCount(data)) > 0) {
            this.d = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                this.d.add(new rb(ByteCodec.readProperty(data)));
            }
        }
        return null;
    }

    public ArrayList<EventSubscribeResult> j() {
        return this.d;
    }
}
