// Stand-in for the Qiyu SDK's request for the AI user list: its property and the callback its outcome goes to.
// AIModelCallRequest and AIStreamStopRequest are requests of the same shape.
package com.qiyukf;

public class AIUserListTask {
    final PacketReader property;
    BaseService.Callback callback;

    public AIUserListTask(PacketReader property) {
        this.property = property;
    }

    public void setCallback(BaseService.Callback callback) {
        this.callback = callback;
    }
}
