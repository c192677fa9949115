/*
 * Finishes a staff request on the TransferManager once an event handler has answered. On success
 * it copies humanOnly and the entry from the handler's result. When the event is not processed or
 * fails, it clears the entry and restores the humanOnly given at construction. On interception it
 * may revert the session's status instead of sending.
 */
package com.qiyukf;

import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.entry.RequestStaffEntry;

class StaffRequestCallback implements EventCallback {

    final TransferManager manager;
    final StaffRequest request;
    final boolean humanOnly;
    final String sessionId;

    StaffRequestCallback(TransferManager manager, StaffRequest request, boolean humanOnly, String sessionId) {
        this.manager = manager;
        this.request = request;
        this.humanOnly = humanOnly;
        this.sessionId = sessionId;
    }

    @Override
    public void onNotPorcessEvent() {
        StaffRequest staffRequest = request;
        staffRequest.setRequestStaffEntry(null);
        staffRequest.setHumanOnly(humanOnly);
        manager.requestStaff(staffRequest);
    }

    @Override
    public void onProcessEventSuccess(Object obj) {
        // The result must be a RequestStaffEntry; any other type throws ClassCastException here.
        RequestStaffEntry requestStaffEntry = (RequestStaffEntry) obj;
        StaffRequest staffRequest = request;
        staffRequest.setHumanOnly(requestStaffEntry.isHumanOnly());
        staffRequest.setRequestStaffEntry(requestStaffEntry);
        manager.requestStaff(staffRequest);
    }

    @Override
    public void onInterceptEvent() {
        // The condition reduces to a status of 1. At 1 nothing happens, and any other status,
        // including 0, triggers onRevertStatus.
        if (this.manager.getStaffStatus(sessionId) != 0 && this.manager.getStaffStatus(sessionId) == 1) {
            return;
        }
        this.manager.statusCallback.onRevertStatus(this.sessionId);
    }

    @Override
    public void onPorcessEventError() {
        StaffRequest staffRequest = request;
        staffRequest.setRequestStaffEntry(null);
        staffRequest.setHumanOnly(humanOnly);
        manager.requestStaff(staffRequest);
    }
}
