// Stand-in for the NIM SDK's AI user (com.qiyukf.nimlib.sdk.ai.model.NIMAIUser).
package com.qiyukf.nimlib.sdk.ai.model;

public interface NIMAIUser {
}
