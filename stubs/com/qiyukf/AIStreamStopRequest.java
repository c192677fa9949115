// Stand-in for the Qiyu SDK's request to stop a streamed AI call (its shape is AIUserListTask's).
package com.qiyukf;

public class AIStreamStopRequest extends AIUserListTask {
    public AIStreamStopRequest(PacketReader property) {
        super(property);
    }
}
