package com.qiyukf.nimlib.report.enums;

import com.qiyukf.ProtocolLog;

/**
 * 接口调用方式。
 * 同步。
 * 异步。
 *
 */
public enum EMApiTraceAction {

    /**
     * 同步。
     */
    K_SYNC(0),
    /**
     * 异步。
     */
    K_ASYNC(1);

    EMApiTraceAction(int v) {
        value = v;
    }

    private int value;

    /**
     * 类型转 int。
     * @return 参数类型对应的 int 类型。
     */
    public int getValue() {
        return value;
    }

    /**
     * int 转类型。
     * @param v int
     * @return 参数 int 对应的参数类型。
     */
    public static EMApiTraceAction valueOf(int v) {
        for (EMApiTraceAction t : EMApiTraceAction.values()) {
            if (t.getValue() == v) {
                return t;
            }
        }
        return null;
    }

    /**
     * 字符串转对象。
     * @param s 字符串
     * @return 字符串对应的参数类型
     */
    public static EMApiTraceAction valueOfStringInt(String s) {
        EMApiTraceAction ret = null;
        try {
            int intValue = Integer.parseInt(s);
            ret = EMApiTraceAction.valueOf(intValue);
        } catch (Throwable e) {
            ProtocolLog.error("EMApiTraceAction.valueOfStringInt" + e);
        }
        return ret;
    }
}
