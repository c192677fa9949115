package com.qiyukf;

import java.io.Serializable;

/**
 * Serializable pair of an account and a long time; both stay replaceable through the setters.
 */
public class TimedAccount implements Serializable {
    private com.qiyukf.nimlib.session.SessionAccount account;
    private long time;

    public TimedAccount(com.qiyukf.nimlib.session.SessionAccount account, long time) {
        this.account = account;
        this.time = time;
    }

    public com.qiyukf.nimlib.session.SessionAccount getAccount() {
        return this.account;
    }

    public long getTime() {
        return this.time;
    }

    public void setAccount(com.qiyukf.nimlib.session.SessionAccount account) {
        this.account = account;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
