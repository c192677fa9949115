// Stand-in for the Qiyu SDK's runner of service calls (obfuscated name pk): runs a call (be0) on the implementation
// NIMClient has for the method's interface, in this process.
package com.qiyukf;

import com.qiyukf.nimlib.sdk.NIMClient;

public class pk {
    public static Object b(be0 call) throws Exception {
        return call.method.invoke(NIMClient.getService(call.method.getDeclaringClass()), call.args);
    }
}
