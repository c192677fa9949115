// Stand-in for the NIM SDK's request to stop a streamed AI call (com.qiyukf.nimlib.sdk.ai.params.NIMAIModelStreamCallStopParams).
package com.qiyukf.nimlib.sdk.ai.params;

public interface NIMAIModelStreamCallStopParams {
    boolean isValid();

    String getRequestId();

    String getAccountId();
}
