// Stand-in for the Qiyu SDK's mapping of a response class to its service and command(s).
package com.qiyukf;

public @interface ProtocolCommand {
    int service();

    String[] command();
}
