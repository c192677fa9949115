// Stand-in for the Qiyu SDK's login (TCP link) event that a WebSocket probe's report carries: its fields as given.
package com.qiyukf;

import java.util.HashMap;
import java.util.Map;

public class LoginEventModel {
    private final Map<String, Object> fields;

    public LoginEventModel(Map<String, Object> fields) {
        this.fields = fields;
    }

    public Map<String, Object> toMap() {
        return new HashMap<>(fields);
    }
}
