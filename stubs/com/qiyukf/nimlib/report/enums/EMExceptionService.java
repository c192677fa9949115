// Stand-in for the Qiyu SDK's reported services (com.qiyukf.nimlib.report.enums.EMExceptionService).
package com.qiyukf.nimlib.report.enums;

public enum EMExceptionService {
    LINK
}
