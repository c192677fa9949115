// Stand-in for the Qiyu SDK's mapping of a response class to its service and command(s). The same annotation goes
// by two more names in these pieces, j40 and CommandMapping (an annotation can't point at another).
package com.qiyukf;

public @interface ProtocolCommand {
    int service();

    String[] command();
}
