// Stand-in for the NIM SDK's session types (com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum).
package com.qiyukf.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
