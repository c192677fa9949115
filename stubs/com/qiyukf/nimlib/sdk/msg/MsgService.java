// Stand-in for the NIM SDK's message service (com.qiyukf.nimlib.sdk.msg.MsgService).
package com.qiyukf.nimlib.sdk.msg;

public interface MsgService {
    void migrateMessages(String fromAccount, String toAccount, boolean overwrite);
}
