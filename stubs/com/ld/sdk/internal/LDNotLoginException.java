// Stand-in for the LDPlayer (Leidian) SDK: com.ld.sdk.internal.LDNotLoginException (no signed-in user).
package com.ld.sdk.internal;

public class LDNotLoginException extends LDException {
    public LDNotLoginException(String message) {
        super(message);
    }
}
