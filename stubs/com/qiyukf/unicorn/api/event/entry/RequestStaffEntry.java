// Stand-in for the Qiyu SDK: com.qiyukf.unicorn.api.event.entry.RequestStaffEntry (the app's answer to a request for
// human staff).
package com.qiyukf.unicorn.api.event.entry;

public interface RequestStaffEntry {
    boolean isHumanOnly();
}
