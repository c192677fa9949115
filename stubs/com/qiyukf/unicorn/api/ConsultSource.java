// Stand-in for the Qiyu SDK: com.qiyukf.unicorn.api.ConsultSource (where a chat was opened from, and the
// staff group to route it to).
package com.qiyukf.unicorn.api;

import java.io.Serializable;

public class ConsultSource implements Serializable {
    final String uri;
    final String title;
    final String custom;
    public long groupId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
