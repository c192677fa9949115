// Stand-in: CurrentAccount.getAccount is AccountUtils.getCurrentAccount under another name.
package com.qiyukf;

public class CurrentAccount {
    public static String getAccount() {
        return AccountUtils.getCurrentAccount();
    }
}
