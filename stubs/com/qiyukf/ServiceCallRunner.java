// Stand-in for the Qiyu SDK's runner of service calls: runs a call on the implementation NIMClient has for the
// method's interface, in this process.
package com.qiyukf;

import com.qiyukf.nimlib.sdk.NIMClient;

public class ServiceCallRunner {
    public static Object run(ServiceCall call) throws Exception {
        return call.method.invoke(NIMClient.getService(call.method.getDeclaringClass()), call.args);
    }
}
