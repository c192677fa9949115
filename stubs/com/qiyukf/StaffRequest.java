// Stand-in for the Qiyu SDK's request for human staff.
package com.qiyukf;

import com.qiyukf.unicorn.api.event.entry.RequestStaffEntry;

public class StaffRequest {
    private RequestStaffEntry requestStaffEntry;
    private boolean humanOnly;

    public void setRequestStaffEntry(RequestStaffEntry requestStaffEntry) {
        this.requestStaffEntry = requestStaffEntry;
    }

    public void setHumanOnly(boolean humanOnly) {
        this.humanOnly = humanOnly;
    }
}
