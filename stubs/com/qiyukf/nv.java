// Stand-in: nv is ProtocolLog under its obfuscated name (a is log).
package com.qiyukf;

public class nv extends ProtocolLog {
    public static void a(int serviceId, int commandId, String msg) {
        log(serviceId, commandId, msg);
    }
}
