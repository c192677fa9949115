// Stand-in for the Qiyu SDK's message (com.qiyukf.nimlib.session.IMMessageImpl).
package com.qiyukf.nimlib.session;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public class IMMessageImpl implements IMMessage {
}
