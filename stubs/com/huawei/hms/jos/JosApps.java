// Stand-in for HUAWEI Game Service (JOS): com.huawei.hms.jos.JosApps. Its client's init succeeds, on the
// main thread, as on a device with HMS Core.
package com.huawei.hms.jos;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

public final class JosApps {
    private JosApps() {
    }

    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient() {
            @Override
            public Task<Void> init(AppParams appParams) {
                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                source.setResult(null);
                return source.getTask();
            }
        };
    }
}
