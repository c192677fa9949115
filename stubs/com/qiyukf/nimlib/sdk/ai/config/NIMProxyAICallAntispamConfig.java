// Stand-in for the NIM SDK's antispam settings of an AI call (com.qiyukf.nimlib.sdk.ai.config.NIMProxyAICallAntispamConfig).
package com.qiyukf.nimlib.sdk.ai.config;

public interface NIMProxyAICallAntispamConfig {
    String getAntispamBusinessId();

    boolean isAntispamEnabled();
}
