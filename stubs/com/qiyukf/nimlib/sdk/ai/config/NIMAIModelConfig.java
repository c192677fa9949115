// Stand-in for the NIM SDK's settings of an AI user's model (com.qiyukf.nimlib.sdk.ai.config.NIMAIModelConfig).
package com.qiyukf.nimlib.sdk.ai.config;

import java.util.List;

/**
 * Setters only, unlike the SDK's class: nothing set here can be read back.
 */
public class NIMAIModelConfig {
    private String model;
    private String prompt;
    private int maxTokens;
    private double topP;
    private double temperature;
    private List<String> promptKeys;

    public void setModel(String model) {
        this.model = model;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setMaxTokens(int maxTokens) {
        this.maxTokens = maxTokens;
    }

    public void setTopP(double topP) {
        this.topP = topP;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setPromptKeys(List<String> promptKeys) {
        this.promptKeys = promptKeys;
    }
}
