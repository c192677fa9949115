// Stand-in for the Qiyu SDK's store of history messages: the latest saved list for each account, in memory.
package com.qiyukf;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageHistoryStore {
    private static final MessageHistoryStore INSTANCE = new MessageHistoryStore();
    private final Map<String, ArrayList<ChatHistoryRecord>> saved = new ConcurrentHashMap<>();

    public static MessageHistoryStore getInstance() {
        return INSTANCE;
    }

    public void save(String account, ArrayList<ChatHistoryRecord> records) {
        saved.put(account, records);
    }
}
