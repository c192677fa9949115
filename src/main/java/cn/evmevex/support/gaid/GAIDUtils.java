package cn.evmevex.support.gaid;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 谷歌广告id: read off the main thread; the callback runs on the main thread with 0 and the id, or -1 and the
 * reason when Google Play services can't give one.
 */
public class GAIDUtils {
    public interface Callback {
        void onResult(int code, String msg);
    }

    private static volatile String googleAdid = "";

    public static String getGoogleAdid() {
        return googleAdid;
    }

    public static void initGoogleAdId(Application application, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code;
            String msg;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(application);
                googleAdid = info.isLimitAdTrackingEnabled() ? "" : info.getId();
                code = 0;
                msg = googleAdid;
            } catch (Exception e) {
                code = -1;
                msg = String.valueOf(e.getMessage());
            }
            int resultCode = code;
            String resultMsg = msg;
            main.post(() -> callback.onResult(resultCode, resultMsg));
        }, "gaid").start();
    }
}
