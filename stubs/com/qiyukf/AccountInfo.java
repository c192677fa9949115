// Stand-in for the Qiyu SDK's account of a request or an upload result.
package com.qiyukf;

public class AccountInfo {
    private final String account;

    public AccountInfo(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
