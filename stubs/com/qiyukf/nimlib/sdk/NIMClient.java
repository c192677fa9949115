// Stand-in for the NIM SDK's entry point (com.qiyukf.nimlib.sdk.NIMClient): getService gives the implementation of a
// service interface that this process has; a BaseService registers itself for the interfaces it implements.
package com.qiyukf.nimlib.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NIMClient {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static void register(Class<?> service, Object implementation) {
        SERVICES.put(service, implementation);
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(SERVICES.get(service));
    }
}
