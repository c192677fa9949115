// Stand-in for the Qiyu SDK's description of one service call, built by ServiceInvocationHandler: its arguments,
// method, whether a result is awaited, the method's z1 number, a serial number and whether it returns void.
package com.qiyukf;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceCall {
    private static final AtomicInteger SERIALS = new AtomicInteger();
    Object[] args;
    Method method;
    boolean hasResult;
    int number;
    int serial;
    boolean isVoid;

    public ServiceCall args(Object[] args) {
        this.args = args;
        return this;
    }

    public ServiceCall method(Method method) {
        this.method = method;
        return this;
    }

    public ServiceCall hasResult(boolean hasResult) {
        this.hasResult = hasResult;
        return this;
    }

    public ServiceCall number(int number) {
        this.number = number;
        return this;
    }

    public ServiceCall serial() {
        serial = SERIALS.incrementAndGet();
        return this;
    }

    public ServiceCall returnsVoid(boolean isVoid) {
        this.isVoid = isVoid;
        return this;
    }
}
