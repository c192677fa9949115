// Stand-in for the Qiyu SDK's log (com.qiyukf.module.log.base.AbsUnicornLog): lines through LogUtil.
package com.qiyukf.module.log.base;

import com.qiyukf.LogUtil;

public abstract class AbsUnicornLog {
    public static void i(String tag, String msg) {
        LogUtil.info(tag, msg);
    }
}
