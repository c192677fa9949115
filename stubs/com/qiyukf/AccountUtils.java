// Stand-in for the Qiyu SDK's account helpers: the account logged in, the account each user id maps to, the user data
// and the auth token, kept in memory.
package com.qiyukf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountUtils {
    static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    static volatile String currentAccount;
    static volatile String userData;
    static volatile String authToken;

    public static String getCurrentAccount() {
        return currentAccount;
    }

    public static String accountOf(String userId) {
        return userId == null ? null : ACCOUNTS.get(userId);
    }

    public static void saveUserData(String data) {
        userData = data;
    }

    public static void setAuthToken(String token) {
        authToken = token;
    }
}
