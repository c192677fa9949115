// Stand-in for the Qiyu SDK's number a service method is marked with (obfuscated name z1), read by
// ServiceInvocationHandler at run time.
package com.qiyukf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface z1 {
    int value();
}
