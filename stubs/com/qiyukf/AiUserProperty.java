// Stand-in for the Qiyu SDK's AI user as read from a packet property.
package com.qiyukf;

import com.qiyukf.nimlib.sdk.ai.config.NIMAIModelConfig;
import com.qiyukf.nimlib.sdk.ai.enums.NIMAIModelType;
import com.qiyukf.nimlib.sdk.ai.model.NIMAIUser;

/**
 * Holds an AI user's ids, profile, credentials, model type and config, and create and update
 * times, each set through its own setter.
 */
public class AiUserProperty implements NIMAIUser {
    private String accountId;
    private String name;
    private String avatar;
    private String sign;
    private Integer status;
    private String userAccount;
    private String token;
    private String appKey;
    private String secret;
    private NIMAIModelType modelType;
    private NIMAIModelConfig modelConfig;
    private long createTime;
    private long updateTime;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setModelType(NIMAIModelType modelType) {
        this.modelType = modelType;
    }

    public void setModelConfig(NIMAIModelConfig modelConfig) {
        this.modelConfig = modelConfig;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
