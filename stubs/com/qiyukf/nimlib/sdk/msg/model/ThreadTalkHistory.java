// Stand-in for the NIM SDK's thread of replies to a message (com.qiyukf.nimlib.sdk.msg.model.ThreadTalkHistory).
package com.qiyukf.nimlib.sdk.msg.model;

import java.util.List;

public interface ThreadTalkHistory {
    int getReplyAmount();

    List<IMMessage> getReplyList();

    IMMessage getThread();

    long getTime();
}
