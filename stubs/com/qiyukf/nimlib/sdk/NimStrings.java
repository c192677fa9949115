// Stand-in for the NIM SDK's texts shown by the SDK (com.qiyukf.nimlib.sdk.NimStrings).
package com.qiyukf.nimlib.sdk;

public class NimStrings {
}
