// Stand-in for the NIM SDK's message (com.qiyukf.nimlib.sdk.msg.model.IMMessage).
package com.qiyukf.nimlib.sdk.msg.model;

public interface IMMessage {
}
