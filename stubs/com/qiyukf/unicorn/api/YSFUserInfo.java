// Stand-in for the Qiyu SDK: com.qiyukf.unicorn.api.YSFUserInfo (the visitor's identity: id, data as a JSON
// array of {key,label,value}, and the auth token the in-tree com.qiyukf classes read).
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
    public String authToken;
}
