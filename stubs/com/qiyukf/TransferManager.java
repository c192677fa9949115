// Stand-in for the Qiyu SDK's transfer to human staff as StaffRequestCallback sees it (the transfer itself runs on the
// customer-service server, which can't be had here).
package com.qiyukf;

public abstract class TransferManager {
    StatusCallback statusCallback;

    public abstract void requestStaff(StaffRequest request);

    public abstract int getStaffStatus(String sessionId);

    public interface StatusCallback {
        void onRevertStatus(String sessionId);
    }
}
