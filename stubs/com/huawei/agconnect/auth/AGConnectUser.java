// Stand-in for AppGallery Connect Auth: com.huawei.agconnect.auth.AGConnectUser (the signed-in user). Linking
// and unlinking another provider always succeed.
package com.huawei.agconnect.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AGConnectUser {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String uid;
    private final Set<Integer> providers = new LinkedHashSet<>();

    AGConnectUser(String uid, int provider) {
        this.uid = uid;
        providers.add(provider);
    }

    /**
     * The activity argument is ignored here; the real link runs the provider's sign-in flow from
     * it, while this stub only records the provider id and succeeds on a later main-thread turn.
     */
    public Task<SignInResult> link(Activity activity, final int provider) {
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        MAIN.post(() -> {
            synchronized (providers) {
                providers.add(provider);
            }
            source.setResult(new SignInResult(this));
        });
        return source.getTask();
    }

    public Task<SignInResult> unlink(final int provider) {
        final TaskCompletionSource<SignInResult> source = new TaskCompletionSource<>();
        MAIN.post(() -> {
            synchronized (providers) {
                providers.remove(provider);
            }
            source.setResult(new SignInResult(this));
        });
        return source.getTask();
    }
}
