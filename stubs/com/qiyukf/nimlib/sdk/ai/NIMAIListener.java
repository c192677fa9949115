// Stand-in for the NIM SDK's listener of AI events (com.qiyukf.nimlib.sdk.ai.NIMAIListener).
package com.qiyukf.nimlib.sdk.ai;

public interface NIMAIListener {
}
