// Stand-in for the Qiyu SDK's base of service implementations: registers itself with NIMClient for the service
// interfaces it implements; a call's outcome goes to the callback getCallback gives, which completes with its code.
package com.qiyukf;

import com.qiyukf.nimlib.sdk.NIMClient;

import java.util.concurrent.CompletableFuture;

public class BaseService {
    protected BaseService() {
        for (Class<?> service : getClass().getInterfaces()) {
            NIMClient.register(service, this);
        }
    }

    public Callback getCallback() {
        return new Callback();
    }

    public static class Callback extends CompletableFuture<Integer> {
        private int code = 200;

        public Callback setCode(int code) {
            this.code = code;
            return this;
        }

        public void send() {
            complete(code);
        }
    }
}
