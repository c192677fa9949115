// Stand-in: CommandMapping is ProtocolCommand under another name.
package com.qiyukf;

public @interface CommandMapping {
    int service();

    String[] command();
}
