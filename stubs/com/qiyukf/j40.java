// Stand-in: j40 is ProtocolCommand under its obfuscated name.
package com.qiyukf;

public @interface j40 {
    int service();

    String[] command();
}
