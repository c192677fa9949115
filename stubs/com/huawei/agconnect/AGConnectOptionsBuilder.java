// Stand-in for AppGallery Connect core: com.huawei.agconnect.AGConnectOptionsBuilder (holds the
// agconnect-services.json stream).
package com.huawei.agconnect;

import java.io.InputStream;

public class AGConnectOptionsBuilder {
    InputStream inputStream;

    public AGConnectOptionsBuilder setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }
}
