// Stand-in for the LDPlayer (Leidian) SDK: com.ld.sdk.internal.LDException.
package com.ld.sdk.internal;

public class LDException extends Exception {
    public LDException(String message) {
        super(message);
    }
}
