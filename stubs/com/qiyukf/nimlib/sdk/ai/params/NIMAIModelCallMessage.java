// Stand-in for the NIM SDK's earlier message of an AI model call (com.qiyukf.nimlib.sdk.ai.params.NIMAIModelCallMessage):
// who said it, what and of which type.
package com.qiyukf.nimlib.sdk.ai.params;

public interface NIMAIModelCallMessage {
    Role getRole();

    String getMsg();

    int getType();

    enum Role {
        SYSTEM, USER, ASSISTANT;

        public String getValue() {
            return name().toLowerCase();
        }
    }
}
