// Stand-in for the NIM SDK's content of an AI model call (com.qiyukf.nimlib.sdk.ai.params.NIMAIModelCallContent).
package com.qiyukf.nimlib.sdk.ai.params;

public interface NIMAIModelCallContent {
    String getMsg();

    int getType();
}
