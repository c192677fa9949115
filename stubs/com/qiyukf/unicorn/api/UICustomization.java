// Stand-in for the Qiyu SDK: com.qiyukf.unicorn.api.UICustomization (chat-screen look; the fields the project sets).
package com.qiyukf.unicorn.api;

import java.io.Serializable;

public class UICustomization implements Serializable {
    public boolean hideAudio;
    public boolean isShowTitleAvatar;
}
