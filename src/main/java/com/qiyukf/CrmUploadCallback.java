/*
 * Handles the result of a CRM info upload for AccountManager, updating its shared fields and
 * account data, then reporting a result code on the main thread. onSuccess may finish the upload
 * early, migrates messages from the previous account when needed, stores the new account, user
 * data and token, and reports 200; onException reports 1000 and onFailed passes its code through.
 */
package com.qiyukf;

import android.text.TextUtils;

import com.qiyukf.module.log.base.AbsUnicornLog;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.unicorn.api.YSFUserInfo;

class CrmUploadCallback implements RequestCallback<AccountInfoResult> {
    final YSFUserInfo userInfo;
    final AccountManager accountManager;

    CrmUploadCallback(AccountManager accountManager, YSFUserInfo userInfo) {
        this.accountManager = accountManager;
        this.userInfo = userInfo;
    }

    @Override
    public void onSuccess(AccountInfoResult result) {
        // When the returned account differs from the current one, the upload is marked finished,
        // its timeout is cancelled and the result is applied; execution still continues into the
        // steps below.
        if (!result.getInfo().getAccount().equals(AccountUtils.getCurrentAccount())) {
            AbsUnicornLog.i("AccountManager", "uploadCrmInfo onSuccess account not equal");
            accountManager.finished.set(true);
            accountManager.handler.removeCallbacks(accountManager.timeoutRunnable);
            AccountManager.finishUpload(accountManager);
            accountManager.applyAccountInfo(result, true);
        }

        AbsUnicornLog.i("AccountManager", "from Account:" + AccountUtils.accountOf(userInfo.userId));
        AbsUnicornLog.i("AccountManager", "to Account:" + AccountUtils.getCurrentAccount());
        // Migration runs only when the manager has no user info yet, the caller gave a user ID,
        // and the account mapped from that ID is non-empty and differs from the current account.
        if (TextUtils.isEmpty(accountManager.userInfo) && !TextUtils.isEmpty(userInfo.userId)) {
            String oldAccount = AccountUtils.accountOf(userInfo.userId);
            if (!TextUtils.isEmpty(oldAccount) &&
                    !TextUtils.isEmpty(AccountUtils.getCurrentAccount()) &&
                    !oldAccount.equals(AccountUtils.getCurrentAccount())) {
                AbsUnicornLog.i("AccountManager", "migrateMessages from:" + oldAccount + " to:" + AccountUtils.getCurrentAccount());
                NIMClient.getService(MsgService.class).migrateMessages(oldAccount, AccountUtils.getCurrentAccount(), true);
            }
        }

        AccountManager.updateAccount(accountManager, userInfo.userId, AccountUtils.getCurrentAccount());
        AccountUtils.saveUserData(userInfo.data);
        String authToken = userInfo.authToken;
        // A null token leaves the stored token unchanged.
        if (authToken != null) {
            AccountUtils.setAuthToken(authToken);
        }
        MainThreadHandler.getHandler().post(() -> accountManager.notifyResult(200));
    }

    @Override
    public void onException(Throwable exp) {
        MainThreadHandler.getHandler().post(() -> accountManager.notifyResult(1000));
    }

    @Override
    public void onFailed(int code) {
        MainThreadHandler.getHandler().post(() -> accountManager.notifyResult(code));
    }
}
