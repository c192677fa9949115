// Stand-in for the Qiyu SDK's account manager as CrmUploadCallback reports to it: the CRM upload in flight (its
// timeout, the user info stored before it), what a finished upload changes, and where its result goes.
package com.qiyukf;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AccountManager {
    final AtomicBoolean finished = new AtomicBoolean();
    final Handler handler = MainThreadHandler.getHandler();
    Runnable timeoutRunnable;
    String userInfo;

    static void finishUpload(AccountManager manager) {
        manager.timeoutRunnable = null;
    }

    static void updateAccount(AccountManager manager, String userId, String account) {
        if (userId != null && account != null) {
            AccountUtils.ACCOUNTS.put(userId, account);
        }
    }

    void applyAccountInfo(AccountInfoResult result, boolean uploaded) {
        AccountUtils.currentAccount = result.getInfo().getAccount();
    }

    abstract void notifyResult(int code);
}
