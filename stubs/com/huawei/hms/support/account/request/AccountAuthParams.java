// Stand-in for HUAWEI Account Kit: com.huawei.hms.support.account.request.AccountAuthParams (only the game
// default).
package com.huawei.hms.support.account.request;

public final class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams();

    private AccountAuthParams() {
    }
}
