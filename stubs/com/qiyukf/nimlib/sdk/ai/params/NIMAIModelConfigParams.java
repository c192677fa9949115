// Stand-in for the NIM SDK's model settings of an AI call (com.qiyukf.nimlib.sdk.ai.params.NIMAIModelConfigParams).
package com.qiyukf.nimlib.sdk.ai.params;

public interface NIMAIModelConfigParams {
    String getPrompt();

    int getMaxTokens();

    double getTopP();

    double getTemperature();
}
