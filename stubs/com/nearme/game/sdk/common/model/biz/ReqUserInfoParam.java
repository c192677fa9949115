// Stand-in for the OPPO game SDK: com.nearme.game.sdk.common.model.biz.ReqUserInfoParam.
package com.nearme.game.sdk.common.model.biz;

/**
 * Stores token and ssoid; null becomes empty.
 */
public class ReqUserInfoParam {
    public final String token;
    public final String ssoid;

    public ReqUserInfoParam(String token, String ssoid) {
        this.token = token == null ? "" : token;
        this.ssoid = ssoid == null ? "" : ssoid;
    }
}
