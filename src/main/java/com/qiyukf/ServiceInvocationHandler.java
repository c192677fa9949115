/*
 * Turns each call on a dynamic proxy into a ServiceCall carrying the method, arguments and flags,
 * and runs it through ServiceCallRunner. Methods returning void or a type assignable from de0
 * count as having no result and may take a number from a z1 annotation. Other methods return the
 * runner's value, with null replaced by a zero default for primitive return types.
 */
package com.qiyukf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class ServiceInvocationHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        boolean isVoid = method.getReturnType().equals(Void.TYPE) || method.getReturnType().equals(Void.class);
        boolean hasResult = true;
        // isAssignableFrom holds when the return type is de0 itself or any supertype of it.
        if (isVoid || method.getReturnType().isAssignableFrom(de0.class)) {
            hasResult = false;
        }
        int annotationValue = 0;
        if (!hasResult) {
            z1 annotation = method.getAnnotation(z1.class);
            if (annotation != null) {
                annotationValue = annotation.value();
            }
        }
        ServiceCall invocation = new ServiceCall();
        invocation.args(args).method(method).hasResult(hasResult).number(annotationValue).serial().returnsVoid(isVoid);
        Object result = ServiceCallRunner.run(invocation);
        // A null returned from a proxy method declared with a primitive type would throw
        // NullPointerException on unboxing, hence the default.
        return hasResult ? PrimitiveDefaults.valueOrDefault(method.getReturnType(), result) : result;
    }

    /** Supplies default values for primitive return types when the call yields null. */
    private static class PrimitiveDefaults {

        private static final Map<Class, Object> DEFAULTS = new HashMap(7);

        static {
            Map<Class, Object> map = DEFAULTS;
            map.put(Integer.TYPE, 0);
            map.put(Long.TYPE, 0L);
            map.put(Boolean.TYPE, Boolean.FALSE);
            map.put(Byte.TYPE, (byte) 0);
            map.put(Float.TYPE, Float.valueOf(0.0f));
            map.put(Double.TYPE, Double.valueOf(0.0d));
            map.put(Character.TYPE, (char) 0);
        }

        static Object valueOrDefault(Class cls, Object value) {
            // An int method whose call yields null gets 0; a String method stays null because
            // String has no entry.
            return (value != null || !DEFAULTS.containsKey(cls)) ? value : DEFAULTS.get(cls);
        }
    }
}
