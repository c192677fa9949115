// Stand-in for the Qiyu SDK's AI model call request (its shape is AIUserListTask's).
package com.qiyukf;

public class AIModelCallRequest extends AIUserListTask {
    public AIModelCallRequest(PacketReader property) {
        super(property);
    }
}
