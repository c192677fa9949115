// Stand-in for the Qiyu SDK: com.qiyukf.unicorn.api.YSFOptions (SDK options; only the UI customisation).
package com.qiyukf.unicorn.api;

import java.io.Serializable;

public class YSFOptions implements Serializable {
    public UICustomization uiCustomization;
}
