// Stand-in for the NIM SDK's AI service (com.qiyukf.nimlib.sdk.ai.NIMAIService).
package com.qiyukf.nimlib.sdk.ai;

import com.qiyukf.nimlib.sdk.InvocationFuture;
import com.qiyukf.nimlib.sdk.ai.model.NIMAIUser;
import com.qiyukf.nimlib.sdk.ai.params.NIMAIModelStreamCallStopParams;
import com.qiyukf.nimlib.sdk.ai.params.NIMProxyAIModelCallParams;

import java.util.List;

public interface NIMAIService {
    void addAIListener(NIMAIListener listener);

    void removeAIListener(NIMAIListener listener);

    InvocationFuture<List<NIMAIUser>> getAIUserList();

    InvocationFuture<Void> proxyAIModelCall(NIMProxyAIModelCallParams params);

    InvocationFuture<Void> stopAIModelStreamCall(NIMAIModelStreamCallStopParams params);
}
