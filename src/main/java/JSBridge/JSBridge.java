/*
 * Static bridge between the game's JS and Android. The JS calls the @JavascriptInterface methods,
 * and answers go back through ExportJavaFunction.CallBackToJS under the method's name, or by
 * running a script with ConchJNI.RunJS. UI and SDK work is posted to m_Handler so it runs on the
 * main thread; FumoSDKManager does login, orders, ads and reports, and a CompletionHandler relays
 * its answer. mMainActivity, set in FumoMainActivity.onCreate, supplies the context for every call
 * that needs one, so those calls must come after onCreate. Key/value data lives in the private
 * "localStorage" preferences, which setItem, getItem, removeItem, clearStorage and getDeviceId
 * share.
 */
package JSBridge;

import Activity.FumoMainActivity;

import DiaLog.FullScreenImageDialog;
import DiaLog.FumoCustomExitGameDialog;

import SDK.FumoSDKManager;

import Util.AssetUnzipper;
import Util.CompletionHandler;
import Util.DeviceUtil;
import Util.FumoLogger;
import Util.FumoUtil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.util.UUID;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

// JS与Java交互
public class JSBridge {
    /**
     * Posting through this runs each task on the main thread whatever thread the JS call came in
     * on, and tasks run in the order they were posted.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper()); // 主线程Handler，用于执行界面相关操作

    /**
     * Set by FumoMainActivity.onCreate and never cleared here; methods that use it before then
     * dereference null.
     */
    public static FumoMainActivity mMainActivity = null;
    public static FullScreenImageDialog dialog = null;
    /**
     * Becomes true in initFinish. initSDK checks it so that a repeat request resends the callback
     * instead of starting the SDK again.
     */
    public static boolean sdkInit = false;

    // 隐藏启动图
    @JavascriptInterface
    public static void hideSplash(){
        FumoLogger.d("--*-- 开始hideSplash --*--");
        // dialog is created in FumoMainActivity.onCreate, so before that this does nothing. After
        // the dismiss, updateUI hides the splash image under the dialog and goes full screen.
        if(null != dialog){
            dialog.dismiss();
            mMainActivity.updateUI();
        }
    }

    // 解压缓存数据至项目文件夹
    @JavascriptInterface
    public static void unZipAssets(String dirName){
        FumoLogger.testConsole("--*-- 开始unZipAssets --*--");

        // The unzip starts from a main-thread task. The JS gets an "unZipAssets" callback with an
        // empty string whatever text AssetUnzipper passes to complete, and no progress is relayed.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                CompletionHandler<String> handler = new CompletionHandler<String>() {

                    @Override
                    public void complete(String dataBack) {
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "unZipAssets", "");
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String progress) {

                    }
                };

                // Only the destination directory comes from JS; the source archive name is fixed.
                String cache = "local/cache.zip";
                AssetUnzipper.unzipAssetToInternalStorage(mMainActivity, cache, dirName, handler);
            }
        });

    }

    public static void onResume() {
        FumoLogger.testConsole("--*-- 开始onResume --*--");
        // The window.Fumo&& guard makes the script do nothing when the game has not defined Fumo
        // yet, e.g. on a resume before the JS has loaded.
        ConchJNI.RunJS("window.Fumo&&window.Fumo.onShow()");
    }

    public static void onPause() {
        FumoLogger.testConsole("--*-- 开始onPause --*--");
        ConchJNI.RunJS("window.Fumo&&window.Fumo.onHide()");
    }

    // 获取游戏的OID
    @JavascriptInterface
    public static String getOID() {
        FumoLogger.testConsole("--*-- 开始getOID --*--");
        String oid = "";
        // GET_META_DATA is needed for metaData to be filled. Because the return sits in finally,
        // any exception thrown in the try, not only NameNotFoundException, is dropped and the
        // current oid is returned, which is "" if the lookup failed.
        try {
            ApplicationInfo appInfo = mMainActivity.getPackageManager().getApplicationInfo(mMainActivity.getPackageName(), PackageManager.GET_META_DATA);
            oid = "" + appInfo.metaData.getString("GAME_OID");
            FumoLogger.d("获取oid：" + oid);
        } catch (PackageManager.NameNotFoundException e) {
            FumoLogger.e("获取oid出错", e);
        } finally {
            FumoLogger.testConsole("--*-- 获取oid --*--" + oid);
            return oid;
        }
    }

    // 获取游戏是否为测试oid
    @JavascriptInterface
    public static Boolean isTESTOID() {
        FumoLogger.testConsole("--*-- 开始getTESTOID --*--");
        Boolean testOid = false;
        try {
            ApplicationInfo appInfo = mMainActivity.getPackageManager().getApplicationInfo(mMainActivity.getPackageName(), PackageManager.GET_META_DATA);
            // getBoolean with default false means a GAME_TESTOID that is missing, or not stored as
            // a boolean, reads as false. As in getOID, the return in finally drops any exception
            // and returns the value so far.
            testOid = appInfo.metaData.getBoolean("GAME_TESTOID",false);
            FumoLogger.d("获取testOid：" + testOid);
        } catch (PackageManager.NameNotFoundException e) {
            FumoLogger.e("获取testOid出错", e);
        } finally {
            FumoLogger.testConsole("--*-- 获取oid --*--" + testOid);
            return testOid;
        }
    }

    // 获取游戏的GCID
    @JavascriptInterface
    public static String getGCID() {
        FumoLogger.testConsole("--*-- 开始getGCID( --*--");
        String gcid = "0";
        try {
            ApplicationInfo appInfo = mMainActivity.getPackageManager().getApplicationInfo(mMainActivity.getPackageName(), PackageManager.GET_META_DATA);

            // Numeric manifest meta-data is stored as an int, and Bundle.getString returns null
            // for a non-string value, so the int read is the fallback. A value of 1234 gives null
            // here and then "1234" from getInt; a missing key gives "0".
            String temp = appInfo.metaData.getString("GAME_GID");

            if(null == temp){
                temp = appInfo.metaData.getInt("GAME_GID") + "";
            }
            gcid = temp;

            FumoLogger.d("获取gcid：" + gcid);
        } catch (PackageManager.NameNotFoundException e) {
            FumoLogger.e("获取gcid出错", e);
        } finally {
            // A failed package lookup leaves the initial "0", and the return in finally drops
            // exceptions the same way as in getOID.
            FumoLogger.testConsole("--*-- 获取getgcid --*--" + gcid);
            return gcid;
        }
    }

    // 获取设备的品牌
    @JavascriptInterface
    public static String getBrand() {
        FumoLogger.testConsole("--*-- 开始getBrand --*--");
        String deviceBrand = DeviceUtil.getPhoneBrand();

        FumoLogger.testConsole("--*-- 获取getBrand --*--" + deviceBrand);
        return deviceBrand;
    }

	// 获取机型
    @JavascriptInterface
    public static String getModel() {
        FumoLogger.testConsole("--*-- 开始getModel --*--");
        String phoneModel = DeviceUtil.getPhoneModel();

        FumoLogger.testConsole("--*-- 获取getModel --*--" + phoneModel);
        return phoneModel;
    }

    // 获取唯一deviceId
    @JavascriptInterface
    public static String getDeviceId() {
        FumoLogger.testConsole("--*-- 开始getDeviceId --*--");
        try {
            JSONObject msg = new JSONObject();
            msg.put("key", "uuid");
            // getItem returns "" for a key that was never stored, hence the empty check. On the
            // first call a random UUID is generated and saved under "uuid", so later calls return
            // it until removeItem("uuid") or clearStorage wipes it.
            String uid = JSBridge.getItem("uuid");// 获取保存的uid信息

            if (uid == null || uid.equals("")) {
                uid = UUID.randomUUID().toString();
                msg.put("value", uid);
                // Goes through the JSON form that setItem expects, with key "uuid" and the new
                // value.
                JSBridge.setItem(msg.toString());// 保存自定义的uid信息
            }
            FumoLogger.testConsole("--*-- 获取getDeviceId --*--" + uid);
            return uid;
        } catch (JSONException e) {
            FumoLogger.e("getUID error", e);
        }
        // Reached only when building the JSON fails, in which case the JS gets null.
        return null;
    }

    // 获取游戏的appId
    @JavascriptInterface
    public static String getAppId() {
        FumoLogger.testConsole("--*-- 开始getAppId --*--");
        try {
            ApplicationInfo appInfo = mMainActivity.getPackageManager().getApplicationInfo(mMainActivity.getPackageName(), PackageManager.GET_META_DATA);
            // getInt returns 0 when GAME_APPID is missing or not stored as an int, so the JS
            // receives "0" then as well as on any exception. A meta-data value of 10086 gives
            // "10086".
            int appId = appInfo.metaData.getInt("GAME_APPID");

            FumoLogger.testConsole("--*-- 获取getAppId --*--" + appId);
            return "" + appId;
        } catch (PackageManager.NameNotFoundException e) {
            FumoLogger.e("获取getAppId出错", e);
        } catch (Throwable e) {
            // 其他异常同样返回默认值0
        }
        FumoLogger.testConsole("--*-- 获取getAppId --*--" + 0);
        return "" + 0;
    }

    // 是否是调试包
    @JavascriptInterface
    public static boolean isDebug() {
        FumoLogger.testConsole("--*-- 开始isDebug --*--");
        boolean debug = FumoUtil.isDebug(mMainActivity);

        FumoLogger.testConsole("--*-- 获取isDebug --*--" + debug);
        return debug;
    }

    // 客户端版本号
    @JavascriptInterface
    public static String getClientVersion() {
        FumoLogger.testConsole("--*-- 开始getClientVersion --*--");
        try {
            PackageManager manager = mMainActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mMainActivity.getPackageName(), 0);
            int versionCode = info.versionCode;
            String versionName = info.versionName;

            FumoLogger.testConsole(
                    "VersionInfo" + "    Version Code: " + versionCode + ", Version Name: " + versionName);
            // Only versionName goes to JS; versionCode is read for the log line. If the package
            // lookup fails, JS gets "".
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 设置本地缓存
    @JavascriptInterface
    public static void setItem(String data) {
        try {
            FumoLogger.testConsole("--*-- 开始setItem --*--");
            // data must be JSON with string fields "key" and "value", e.g.
            // {"key":"level","value":"3"}. getString throws when either is missing; the error is
            // logged and nothing is stored.
            JSONObject dataObject = new JSONObject(data);
            String key = dataObject.getString("key");
            String value = dataObject.getString("value");

            // An empty key or value is ignored rather than stored, so a value cannot be cleared by
            // setting it to ""; removeItem does that.
            if (key != null && !key.equals("") && value != null && !value.equals("")) {
                SharedPreferences sharedPreferences = mMainActivity.getSharedPreferences("localStorage",
                        Context.MODE_PRIVATE);
                if (sharedPreferences == null) {
                    return;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, value);
                // apply writes to disk in the background, while the in-memory preferences, and so
                // getItem, see the new value at once.
                editor.apply();
                FumoLogger.testConsole("--*-- 完成setItem --*--" + data);
            }
        } catch (JSONException e) {
            FumoLogger.e("set Storage error", e);
        }
    }

    // 获取本地缓存
    @JavascriptInterface
    public static String getItem(String key) {
        FumoLogger.testConsole("--*-- 开始getItem --*--");
        String value = null;
        // A null or empty key returns null, while a valid key that was never stored returns "", so
        // callers must check for both, as getDeviceId does.
        if (key != null && !key.equals("")) {
            SharedPreferences sharedPreferences = mMainActivity.getSharedPreferences("localStorage",
                    Context.MODE_PRIVATE);
            if (sharedPreferences == null) {
                return value;
            }
            value = sharedPreferences.getString(key, "");
            FumoLogger.testConsole("--*-- 完成getItem --*-- key:" + key + "calue: " + value);
        }
        return value;
    }

    // 移除本地缓存
    @JavascriptInterface
    public static void removeItem(String key) {
        FumoLogger.testConsole("--*-- 开始removeItem --*--");
        // Null or empty keys are ignored, and removing a key that is absent changes nothing.
        if (key != null && !key.equals("")) {
            SharedPreferences sharedPreferences = mMainActivity.getSharedPreferences("localStorage",
                    Context.MODE_PRIVATE);
            if (sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.apply();
            FumoLogger.testConsole("--*-- 完成removeItem --*-- key:" + key);
        }
    }

    // 清除本地所有缓存
    @JavascriptInterface
    public static void clearStorage() {
        FumoLogger.testConsole("--*-- 开始clearStorage --*--");
        SharedPreferences sharedPreferences = mMainActivity.getSharedPreferences("localStorage",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears every key in "localStorage", including the "uuid" that getDeviceId keeps, so the
        // next getDeviceId call makes a new id.
        editor.clear();
        editor.apply();
        FumoLogger.testConsole("--*-- 完成clearStorage --*--");
    }
	
    // 客户端错误上报 标记可以调用
    @JavascriptInterface
    public static void sendErrorRegister() {
        // Only logs; its name is also the callback name that sendError uses.
        FumoLogger.testConsole("--*-- 完成sendErrorRegister --*--");
    }

    // 客户端错误上报
    public static void sendError(String msg1, String msg2) {
        // Sent under the name "sendErrorRegister", so the JS side receives errors on that
        // callback. msg1 and msg2 are joined directly: "java.lang.RuntimeException: " and "boom"
        // give "java.lang.RuntimeException: boom".
        ExportJavaFunction.CallBackToJS(JSBridge.class, "sendErrorRegister", msg1 + msg2);
    }

    public static void sendError(String msg) {
        ExportJavaFunction.CallBackToJS(JSBridge.class, "sendErrorRegister", msg);
    }

    @JavascriptInterface
    public static void showModal(String title, String content, String cancelText, String confirmText) {
        // The dialog is built on the main thread. The JS learns the choice from a "showModal"
        // callback, "1" for confirm and "0" for cancel, sent before the dialog closes.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                FumoCustomExitGameDialog.Builder builder = new FumoCustomExitGameDialog.Builder(mMainActivity);
                builder.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "showModal", "1");
                        dialog.dismiss();
                    }
                });
                builder.setnegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "showModal", "0");
                        dialog.dismiss();
                    }
                });
                builder.Create().show();
                // The texts are set after show because the Builder's setters need the dialog that
                // Create made.
                builder.setTitle(title);
                builder.setConfirmText(confirmText);
                builder.setCancelText(cancelText);
                builder.setContentText(content);
            }
        });
    }

    // 展示模态框
    public static void showModal(JSONObject data, final CompletionHandler handler) {
        // A null object is dropped without calling handler, so the caller gets no answer.
        if (data == null) {
            return;
        }

        m_Handler.post(new Runnable() {
            public void run() {
                try {
                    // title and content are required. If either is missing, getString throws, the
                    // error is logged, and neither a dialog nor a handler call happens.
                    String title = data.getString("title");
                    String content = data.getString("content");
                    String cancelText = data.optString("cancelText");
                    String confirmText = data.optString("confirmText");

                    // Custom button texts are used only when both are non-empty, and optString
                    // returns "" for a missing key. With one or none, the two-argument overload
                    // shows the layout's own button texts and handler is never called.
                    if (cancelText != null && !cancelText.equals("") && confirmText != null && !confirmText.equals("")) {
                        showModal(title, content, cancelText, confirmText, handler);
                    } else {
                        showModal(title, content);
                    }
                } catch (JSONException e) {
                    FumoLogger.e("showModal error", e);
                }
            }
        });
    }

    /**
     * Builds the dialog directly, so it must run on the main thread, which the JSON overload
     * ensures by posting. handler gets "1" on confirm and "0" on cancel.
     */
    public static void showModal(String title, String content, String cancelText, String confirmText, final CompletionHandler<String> handler) {
        FumoCustomExitGameDialog.Builder builder = new FumoCustomExitGameDialog.Builder(mMainActivity);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.complete("1");
                dialog.dismiss();
            }
        });
        builder.setnegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.complete("0");
                dialog.dismiss();
            }
        });
        builder.Create().show();
        builder.setTitle(title);
        builder.setConfirmText(confirmText);
        builder.setCancelText(cancelText);
        builder.setContentText(content);
    }

    /**
     * Both buttons only dismiss, so this form reports no choice. Like the overload above, it
     * touches views and needs the main thread.
     */
    public static void showModal(String title, String content) {
        FumoCustomExitGameDialog.Builder builder = new FumoCustomExitGameDialog.Builder(mMainActivity);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setnegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.Create().show();
        builder.setTitle(title);
        builder.setContentText(content);

    }

    // 系统弹窗
    public static void showToast(final String msg) {
        // Posted so the Toast is created on the main thread, which has a Looper; it is centred on
        // screen.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mMainActivity, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    // 设置对应的剪切板的内容
    @JavascriptInterface
    public static void setClipboardData(String text) {
        FumoLogger.testConsole("--*-- 开始setClipBoardData0 --*--" + text);
        // Null or empty text leaves the clipboard unchanged.
        if (text == null || text.equals("")) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) mMainActivity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboardManager.setPrimaryClip(clip);
        FumoLogger.testConsole("--*-- 完成setClipBoardData --*--" + text);
    }

    // 打开外部链接
    @JavascriptInterface
    public static void openUrl(String url) {
        FumoLogger.d("--*-- 开始openUrl --*--" + url);
        // ACTION_VIEW lets the system pick an app for the URI, e.g. a browser for an http address.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mMainActivity.startActivity(intent);
    }

    // 退出游戏
    @JavascriptInterface
    public static void exitProgram() {
        FumoLogger.testConsole("--*-- 开始exitProgram --*--");
        // Ends the process at once with status 0. The activity's onPause, onStop and onDestroy do
        // not run, so the SDK is not told.
        System.exit(0);
    }

    // 登陆游戏
    @JavascriptInterface
    public static void loginGame() {
        FumoLogger.d("--*-- 开始loginGame --*--");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The SDK's answer passed to complete(String) goes back to JS unchanged as the
                // "loginGame" callback. The no-argument complete and progress updates are ignored.
                CompletionHandler<String> handler = new CompletionHandler<String>() {

                    @Override
                    public void complete(String data) {
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "loginGame", data);
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String progress) {

                    }
                };
                // null is passed as the login argument, and the result comes back only through
                // handler.
                FumoSDKManager.GetInstance().loginSDK(null, handler);
            }
        });
    }

    /**
     * Marks the SDK ready and sends an empty "initSDK" callback; after this, further initSDK calls
     * only repeat the callback.
     */
    public static void initFinish() {
        FumoLogger.d("--*-- initSDK成功 --*--");
        sdkInit = true;
        ExportJavaFunction.CallBackToJS(JSBridge.class, "initSDK", "");
    }

    // 初始化SDK
    @JavascriptInterface
    public static void initSDK() {
        FumoLogger.d("--*-- 开始initSDK --*--");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // A repeat request after initFinish answers at once without initialising the SDK
                // again. A request made before initFinish has run is passed to the SDK a second
                // time.
                if (sdkInit) {
                    initFinish();
                    return;
                }
                FumoSDKManager.GetInstance().initSDK(mMainActivity, mMainActivity);
            }
        });
    }

    // 游戏新角色创建接口
    @JavascriptInterface
    public static void roleCreate(String roleInfo) {
        // A null roleInfo is dropped; otherwise the string goes to the SDK unparsed, tagged with
        // this method's name.
        if (roleInfo == null) {
            return;
        }
        roleInfoSend("roleCreate", roleInfo);
    }

    // 游戏角色登陆接口
    @JavascriptInterface
    public static void roleLauncher(String roleInfo) {
        if (roleInfo == null) {
            return;
        }
        roleInfoSend("roleLauncher", roleInfo);
    }

    // 游戏角色升级接口
    @JavascriptInterface
    public static void roleUpgrade(String roleInfo) {
        if (roleInfo == null) {
            return;
        }
        roleInfoSend("roleUpgrade", roleInfo);
    }
    
    /**
     * Shared by the three role methods: the role string and the caller's name, e.g. "roleUpgrade",
     * are passed on to roleReport on the main thread.
     */
    public static void roleInfoSend(final String funcName, final String roleInfo) {
        FumoLogger.d("--*-- 开始roleInfoSend --*--");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                FumoSDKManager.GetInstance().roleReport(roleInfo, funcName);
            }
        });
    }

    // 游戏创建订单接口
    @JavascriptInterface
    public static void createOrder(String info) {
        FumoLogger.d("--*-- 开始createOrder --*--");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The order result reaches JS unchanged as the "createOrder" callback.
                CompletionHandler<String> handler = new CompletionHandler<String>() {

                    @Override
                    public void complete(String data) {
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "createOrder", data);
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String progress) {

                    }
                };
                FumoSDKManager.GetInstance().createOrder(info, handler);
            }
        });
    }

    // 退出登陆游戏接口
    @JavascriptInterface
    public static void logout() {
        FumoLogger.d("--*-- 开始logout--*--");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Logout answers through the no-argument complete, which runs Fumo.excLogout in
                // the game's JS and does nothing if Fumo is undefined. Unlike login, a string
                // result is ignored.
                CompletionHandler<String> handler = new CompletionHandler<String>() {

                    @Override
                    public void complete(String data) {
                    }

                    @Override
                    public void complete() {
                        ConchJNI.RunJS("window.Fumo&&window.Fumo.excLogout()");
                    }

                    @Override
                    public void setProgressData(String progress) {

                    }
                };
                FumoSDKManager.GetInstance().logoutSDK(null, handler);
            }
        });
    }

    // 打点上报事件接口
    @JavascriptInterface
    public static void eventReport(final String data) {
        FumoLogger.d("--*-- 开始eventReport --*--");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // data goes to the SDK unparsed, and nothing is sent back to JS.
                FumoSDKManager.GetInstance().eventReport(data);
            }
        });
    }

    // 预加载广告
    @JavascriptInterface
    public static void loadAd(final String data) {
        FumoLogger.d("--*-- 开始预加载adv --*--");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // This complete's parameter shadows the outer data, so the callback carries the
                // SDK's result, not the request.
                CompletionHandler<String> handler = new CompletionHandler<String>() {

                    @Override
                    public void complete(String data) {
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "loadAd", data);
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String progress) {

                    }
                };
                FumoSDKManager.GetInstance().loadAd(data, handler);
            }
        });
    }

    // 展示广告
    @JavascriptInterface
    public static void showAd() {
        FumoLogger.d("--*-- 开始显示广告 --*--");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                CompletionHandler<String> handler = new CompletionHandler<String>() {

                    @Override
                    public void complete(String data) {
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "showAd", data);
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String progress) {

                    }
                };
                // null is passed, so no request data reaches showAd; the result comes back as the
                // "showAd" callback.
                FumoSDKManager.GetInstance().showAd(null, handler);
            }
        });
    }

    // 获取FB点赞数量
    @JavascriptInterface
    public static void getLikeCount() {
        FumoLogger.d("--*-- 获取FB赞数量 --*--");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                CompletionHandler<String> handler = new CompletionHandler<String>() {

                    @Override
                    public void complete(String data) {
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "getLikeCount", data);
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String progress) {

                    }
                };
                // Same pattern: a null request, with the result returned as the "getLikeCount"
                // callback.
                FumoSDKManager.GetInstance().getLikeCount(null, handler);
            }
        });
    }

    // FB分享
    @JavascriptInterface
    public static void shareFB(final String data) {
        FumoLogger.d("--*-- FB社区分享 --*--");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                CompletionHandler<String> handler = new CompletionHandler<String>() {

                    @Override
                    public void complete(String data) {
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "shareFB", data);
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String progress) {

                    }
                };
                // The share data goes unchanged to shareFb, and the result returns as the
                // "shareFB" callback, spelled with that capitalisation.
                FumoSDKManager.GetInstance().shareFb(data, handler);
            }
        });
    }

   @JavascriptInterface
   public static void clearLogFiles() {
        FumoLogger.d("--*-- 清理日志缓存 --*--");
        // Not posted to m_Handler, so it runs on whatever thread the JS call arrives on.
        FumoLogger.clearLogFiles();
    }   
}
