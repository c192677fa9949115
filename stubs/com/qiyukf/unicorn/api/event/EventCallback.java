// Stand-in for the Qiyu SDK: com.qiyukf.unicorn.api.event.EventCallback (how the app's event handler ended; the
// SDK's names are spelled so).
package com.qiyukf.unicorn.api.event;

public interface EventCallback {
    void onNotPorcessEvent();

    void onProcessEventSuccess(Object result);

    void onInterceptEvent();

    void onPorcessEventError();
}
