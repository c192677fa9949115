// Stand-in for the Qiyu SDK's settings store: its preferences in the SDK's context.
package com.qiyukf;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.nimlib.SdkContext;

public class ConfigStore {
    public static SharedPreferences getPreferences() {
        return SdkContext.getContext().getSharedPreferences("qiyu_config", Context.MODE_PRIVATE);
    }
}
