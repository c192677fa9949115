// Stand-in for the Qiyu SDK's mapping of a session target (a user id) to its account, as AccountUtils keeps it.
package com.qiyukf.nimlib;

import com.qiyukf.AccountUtils;

public class AccountMapper {
    public static String toAccount(String target) {
        return AccountUtils.accountOf(target);
    }
}
