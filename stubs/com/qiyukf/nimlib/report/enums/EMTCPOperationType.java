// Stand-in for the Qiyu SDK's reported link operations (com.qiyukf.nimlib.report.enums.EMTCPOperationType).
package com.qiyukf.nimlib.report.enums;

public enum EMTCPOperationType {
    kWebSocketProbe
}
