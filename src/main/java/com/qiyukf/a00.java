package com.qiyukf;

import java.io.Serializable;

public class a00 implements Serializable {

    @p2("nextPollingInterval")
    private long nextPollingInterval;

    @p2("type")
    private String type;

    @p2("continuePolling")
    private boolean continuePolling;

    @p2("unread")
    private a_2 unread;

    @p2("initWsImmediately")
    private boolean initWsImmediately;

    public long a() {
        return nextPollingInterval;
    }

    public a_2 b() {
        return unread;
    }

    public boolean c() {
        return continuePolling;
    }

    public boolean d() {
        return initWsImmediately;
    }

    /**
     * Nested count plus last message; the a_3 fields have no getters here, so only count is
     * readable.
     */
    public static class a_2 implements n2 {

        @p2("count")
        private int count;

        @p2("lastMessage")
        private a_3 lastMessage;

        public int a() {
            return count;
        }

        public static class a_3 implements n2 {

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
