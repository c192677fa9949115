// Stand-in for the Qiyu SDK's result of a CRM upload: the account it ended on.
package com.qiyukf;

public class AccountInfoResult {
    private final AccountInfo info;

    public AccountInfoResult(AccountInfo info) {
        this.info = info;
    }

    public AccountInfo getInfo() {
        return info;
    }
}
