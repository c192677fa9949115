// Stand-in for the Qiyu SDK's description of one service call (obfuscated name be0), built by ServiceInvocationHandler: its arguments,
// method, whether a result is awaited, the method's z1 number, a serial number (n) and whether it returns void.
package com.qiyukf;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class be0 {
    private static final AtomicInteger SERIALS = new AtomicInteger();
    Object[] args;
    Method method;
    boolean hasResult;
    int number;
    int serial;
    boolean isVoid;

    public be0 a(Object[] args) {
        this.args = args;
        return this;
    }

    public be0 a(Method method) {
        this.method = method;
        return this;
    }

    public be0 b(boolean hasResult) {
        this.hasResult = hasResult;
        return this;
    }

    public be0 a(int number) {
        this.number = number;
        return this;
    }

    public be0 n() {
        serial = SERIALS.incrementAndGet();
        return this;
    }

    public be0 a(boolean isVoid) {
        this.isVoid = isVoid;
        return this;
    }
}
