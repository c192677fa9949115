// Stand-in for the Qiyu SDK's stored history message.
package com.qiyukf;

/**
 * Holds one history message's fields, filled only through setters; this stub offers no getters to
 * read them back.
 */
public class ChatHistoryRecord {
    private String messageId;
    private String fromAccount;
    private String toAccount;
    private String content;
    private int type;
    private long time;
    private String attach;
    private String ext;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setToAccount(String toAccount) {
        this.toAccount = toAccount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
