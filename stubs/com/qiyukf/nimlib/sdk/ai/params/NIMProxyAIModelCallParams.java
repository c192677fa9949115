// Stand-in for the NIM SDK's AI model call (com.qiyukf.nimlib.sdk.ai.params.NIMProxyAIModelCallParams).
package com.qiyukf.nimlib.sdk.ai.params;

import com.qiyukf.nimlib.sdk.ai.config.NIMProxyAICallAntispamConfig;

import java.util.List;

public interface NIMProxyAIModelCallParams {
    boolean isValid();

    String getRequestId();

    String getAccountId();

    NIMAIModelCallContent getContent();

    List<NIMAIModelCallMessage> getMessages();

    String getPromptVariables();

    NIMAIModelConfigParams getModelConfigParams();

    NIMProxyAICallAntispamConfig getAntispamConfig();

    boolean isAIStream();
}
