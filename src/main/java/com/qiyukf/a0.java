package com.qiyukf;

import java.io.Serializable;

/**
 * Serializable pair of an account and a long time; both stay replaceable through the setters.
 */
public class a0 implements Serializable {
    private com.qiyukf.nimlib.session.a_2 a;
    private long b;

    public a0(com.qiyukf.nimlib.session.a_2 account, long time) {
        this.a = account;
        this.b = time;
    }

    public com.qiyukf.nimlib.session.a_2 a() {
        return this.a;
    }

    public long b() {
        return this.b;
    }

    public void a(com.qiyukf.nimlib.session.a_2 account) {
        this.a = account;
    }

    public void a(long time) {
        this.b = time;
    }
}
