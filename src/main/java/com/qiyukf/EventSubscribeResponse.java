package com.qiyukf;

import com.qiyukf.nimlib.sdk.event.model.EventSubscribeResult;

import java.util.ArrayList;

@ProtocolCommand(service = 14, command = {"6", "7"})
public class EventSubscribeResponse extends BaseCommand {

    private ArrayList<EventSubscribeResult> results;

    @Override
    public InboundPacket parseResponse(InboundPacket data) throws Exception {
        int count;
        // The list stays null unless data.remaining() and the count are both positive, so
        // getResults() can return null.
        if (data.remaining() > 0 && (count = ByteCodec.readCount(data)) > 0) {
            this.results = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                this.results.add(new EventSubscribeResultImpl(ByteCodec.readProperty(data)));
            }
        }
        return null;
    }

    public ArrayList<EventSubscribeResult> getResults() {
        return this.results;
    }
}
