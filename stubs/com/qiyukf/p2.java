// Stand-in for the Qiyu SDK's JSON key of a field (obfuscated name p2).
package com.qiyukf;

public @interface p2 {
    String value();
}
