/*
 * Serializable polling reply; its getters expose the next interval, the continuePolling and
 * initWsImmediately flags and the unread summary, while type has no getter.
 */
package com.qiyukf;

import java.io.Serializable;

public class PollingResponse implements Serializable {

    /**
     * An unset value reads as 0, and this class fixes no unit for it.
     */
    @p2("nextPollingInterval")
    private long nextPollingInterval;

    @p2("type")
    private String type;

    @p2("continuePolling")
    private boolean continuePolling;

    /**
     * Stays null unless it is filled in, so getUnread() can return null.
     */
    @p2("unread")
    private Unread unread;

    @p2("initWsImmediately")
    private boolean initWsImmediately;

    public long getNextPollingInterval() {
        return nextPollingInterval;
    }

    public Unread getUnread() {
        return unread;
    }

    public boolean isContinuePolling() {
        return continuePolling;
    }

    public boolean isInitWsImmediately() {
        return initWsImmediately;
    }

    /**
     * Nested count plus last message; the LastMessage fields have no getters here, so only count is
     * readable.
     */
    public static class Unread implements n2 {

        @p2("count")
        private int count;

        @p2("lastMessage")
        private LastMessage lastMessage;

        public int getCount() {
            return count;
        }

        public static class LastMessage implements n2 {

            @p2("type")
            private String type;

            @p2("msgIdClient")
            private String msgIdClient;

            @p2("time")
            private long time;

            @p2("sessionStartTime")
            private long sessionStartTime;

            @p2("content")
            private String content;
        }

    }
}
