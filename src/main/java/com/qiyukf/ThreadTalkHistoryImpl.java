/*
 * Holds one thread's root message, a time, a reply count and a list of replies, all set once by
 * the constructor and exposed through the ThreadTalkHistory getters.
 */
package com.qiyukf;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.sdk.msg.model.ThreadTalkHistory;
import com.qiyukf.nimlib.session.IMMessageImpl;

import java.util.ArrayList;
import java.util.List;

public class ThreadTalkHistoryImpl implements ThreadTalkHistory {

    private final IMMessageImpl thread;

    private final long time;

    /**
     * Taken as given by the constructor and not derived from replyList, so the two can differ.
     */
    private final int replyAmount;

    private final List<IMMessage> replyList;

    public ThreadTalkHistoryImpl(IMMessageImpl threadMessage, long time, int amount, List<IMMessageImpl> replyMessages) {
        this.thread = threadMessage;
        this.time = time;
        this.replyAmount = amount;
        // Copies the incoming list so later changes to the caller's list don't show here; a null
        // list makes the ArrayList constructor throw NullPointerException.
        this.replyList = new ArrayList<>(replyMessages);
    }

    @Override
    public int getReplyAmount() {
        return replyAmount;
    }

    @Override
    public List<IMMessage> getReplyList() {
        return replyList;
    }

    @Override
    public IMMessage getThread() {
        return thread;
    }

    @Override
    public long getTime() {
        return time;
    }

}
