/*
 * Holds a SessionAccount together with a long time value in a Serializable bean, whose getters and
 * setters read and replace the two fields directly.
 */
package com.qiyukf;

import com.qiyukf.nimlib.session.SessionAccount;

import java.io.Serializable;

public class TimedAccount implements Serializable {
    private SessionAccount account;
    private long time;

    /**
     * The constructor checks neither argument, so a null account or any time value is stored as
     * given.
     */
    public TimedAccount(SessionAccount account, long time) {
        this.account = account;
        this.time = time;
    }

    public SessionAccount getAccount() {
        return this.account;
    }

    public long getTime() {
        return this.time;
    }

    public void setAccount(SessionAccount account) {
        this.account = account;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
