// Stand-in for the vivo union SDK: com.vivo.unionpay.sdk.open.VivoPayInfo and its Builder (an order to pay).
package com.vivo.unionpay.sdk.open;

public final class VivoPayInfo {
    private final Builder b;

    private VivoPayInfo(Builder builder) {
        this.b = builder;
    }

    public static final class Builder {
        private String appId;
        private String productId;
        private String transNo;
        private String expireTime;
        private String extInfo;
        private String uid;
        private String notifyUrl;
        private String sign;
        private String signType;
        private VivoRoleInfo vivoRoleInfo;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setTransNo(String transNo) {
            this.transNo = transNo;
            return this;
        }

        public Builder setExpireTime(String expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public Builder setSignType(String signType) {
            this.signType = signType;
            return this;
        }

        public Builder setVivoRoleInfo(VivoRoleInfo vivoRoleInfo) {
            this.vivoRoleInfo = vivoRoleInfo;
            return this;
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(this);
        }
    }
}
