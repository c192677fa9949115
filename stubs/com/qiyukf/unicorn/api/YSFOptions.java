// Stand-in for the Qiyu SDK: com.qiyukf.unicorn.api.YSFOptions (SDK options: the UI customisation, and whether
// the app set up the user's choice of visual media).
package com.qiyukf.unicorn.api;

import java.io.Serializable;

public class YSFOptions implements Serializable {
    public UICustomization uiCustomization;
    public boolean isConfigMediaVisualUserSelected;
}
