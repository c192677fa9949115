// Stand-in: Logger2 is LogUtil under another name (exception is error with a throwable).
package com.qiyukf;

public class Logger2 extends LogUtil {
    public static void exception(String tag, String msg, Throwable throwable) {
        error(tag, msg, throwable);
    }
}
