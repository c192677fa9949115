/*
 * Connects the game's script layer to EYuanCommSdk: script calls arrive as JSON strings, are
 * turned into SDK info objects, and SDK callback results go back through a CompletionHandler as
 * JSON or plain strings. One shared instance holds the host Activity set by onCreate. That
 * Activity is passed to the SDK by every call except the initialize call itself, so onCreate must
 * run first. A successful login stores uid, token and game code, which createOrder later hashes
 * into the payment sign, so login has to succeed before paying. Failures are logged, and on
 * several failure paths the handler is never completed.
 */
package SDK;

import JSBridge.JSBridge;

import Util.CompletionHandler;
import Util.FumoLogger;
import Util.FumoUtil;

import android.app.Activity;
import android.content.Context;

import cn.evmevex.eyuancomm.comm.EYuanCommSdk;
import cn.evmevex.eyuancomm.comm.entity.SdkChargeInfo;
import cn.evmevex.eyuancomm.comm.entity.SdkEvent;
import cn.evmevex.eyuancomm.comm.entity.SdkRoleInfo;
import cn.evmevex.eyuancomm.comm.entity.ShareFbInfo;
import cn.evmevex.eyuancomm.comm.internal.AdLoadListener;
import cn.evmevex.eyuancomm.comm.internal.AdShowListener;
import cn.evmevex.eyuancomm.comm.internal.ICallback;
import cn.evmevex.eyuancomm.comm.utils.ParamsUtils;

import java.util.ArrayList;
import java.util.List;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FumoSDKManager {


    /**
     * Created lazily by GetInstance; nothing else here assigns it.
     */
    private static FumoSDKManager sdkManager;
    /**
     * Null until onCreate runs; the init callback and the login, logout, report, order, ad and
     * share methods all pass it to the SDK.
     */
    private Activity mainActivity;
    //登陆成功用于支付加密校验
    private String uid = "";
    /**
     * token and gameCode, like uid, start empty and are overwritten only by a successful login
     * parse; createOrder signs with whatever they hold at that moment, so before login the sign
     * covers empty values.
     */
    private String token = "";
    private String gameCode = "";

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static FumoSDKManager GetInstance() {
        if (sdkManager == null) {
            sdkManager = new FumoSDKManager();
        }
        return sdkManager;
    }

    /**
     * Must be called before initSDK completes and before any other method, because they read
     * mainActivity rather than taking an Activity argument.
     */
    public void onCreate(Activity context) {
        FumoLogger.d("--*-- FumoSdkManager onCreate --*--");
        this.mainActivity = context;
    }
    /**
     * 初始化sdk
     *
     * @param context
     */
    public void initSDK(Activity context,Context game) {
        FumoLogger.d("--*-- FumoSdkManager initSDK --*--");
        // In this callback, result 0 means success. Any other code is only logged, and JSBridge is
        // then never told that init finished.
        EYuanCommSdk.getInstance().initialize(context, false, new ICallback() {
            @Override
            public void onResult(int result, String msg) {
                if (result == 0) {
                    FumoLogger.d("--*-- 初始化sdk成功 --*--");
                    JSBridge.initFinish();
                    //初始化成功才监听，监听sdk悬浮球监听切换账号
                    EYuanCommSdk.getInstance().setOnFloatBallLogout(new ICallback() {
                        @Override
                        public void onResult(int result, String msg) {
                            if (result == 0) {
                                FumoLogger.d("--*-- sdk浮标触发切换账号 --*--");
                                // The `window.Fumo&&` guard makes the script a no-op when the page
                                // has not defined window.Fumo.
                                ConchJNI.RunJS("window.Fumo&&window.Fumo.excLogout()");
                            }
                        }
                    });
                    // Uses mainActivity, not the context argument, so it relies on onCreate having
                    // run earlier.
                    EYuanCommSdk.getInstance().recordEvent(mainActivity,"app_loaded_resource",null);
                } else {
                    FumoLogger.d("--*-- 初始化sdk失败 --*--");
                }
            }
        });
    }
    /**
     * 登陆
     *
     * @param obj
     * @param mHandler
     */
    public void loginSDK(Object obj, CompletionHandler<String> mHandler) {
        FumoLogger.d("--*-- FumoSdkManager loginSDK --*--");
        // On a nonzero result the handler is never completed, so the script side gets no reply to
        // this login.
        EYuanCommSdk.getInstance().login(mainActivity, new ICallback() {
            @Override
            public void onResult(int result, String msg) {
                if (result == 0) {
                    FumoLogger.d("--*-- 登录sdk成功 --*--");
                    JSONObject json = new JSONObject();
                    try {
                        // msg must be JSON with string fields uid and token. The three fields are
                        // assigned only after all three puts succeed. If uid is missing, the
                        // handler still receives "{}" from the finally block, and uid, token and
                        // gameCode keep their earlier values.
                        JSONObject data = new JSONObject(msg);
                        json.put("openid", data.getString("uid"));
                        json.put("game_token", data.getString("token"));
                        json.put("game_code", ParamsUtils.getGameCode(mainActivity));
                        uid = data.getString("uid");
                        token = data.getString("token");
                        gameCode = ParamsUtils.getGameCode(mainActivity);
                    } catch (JSONException e) {
                       FumoLogger.e("登录解析失败",e);
                    }finally {
                        if (null != mHandler) {
                            mHandler.complete(json.toString());
                        }
                    }

                } else {
                    FumoLogger.d("--*-- 登录sdk失败 --*--");
                    FumoLogger.d("--*-- code: "+result);
                    FumoLogger.e("失败原因："+msg);
                }
            }
        });
    }
    /**
     * 登出
     *
     * @param obj
     * @param mHandler
     */
    public void logoutSDK(Object obj, CompletionHandler<String> mHandler) {
        FumoLogger.d("--*-- FumoSdkManager logoutSDK --*--");
        // The handler is completed with no value on result 0 only; a failed logout produces no
        // reply.
        EYuanCommSdk.getInstance().logout(mainActivity, new ICallback() {
            @Override
            public void onResult(int result, String msg) {
                if (result == 0) {
                    FumoLogger.d("--*-- 登出sdk成功 --*--");
                    if (null != mHandler) {
                        mHandler.complete();
                    }
                } else {
                    FumoLogger.d("--*-- 登出sdk失败 --*--");
                }
            }
        });
    }
    /**
     * 角色信息上报参数
     *
     * @param jsonStr
     */
    public void roleReport(String jsonStr, String type) {
        FumoLogger.d("--*-- FumoSdkManager roleReport --*--"+jsonStr);
        try {
            // Every key read below is required. A missing one makes getString throw JSONException,
            // which is caught and logged, so nothing is reported for that call.
            JSONObject tempObj = new JSONObject(jsonStr);
            SdkRoleInfo info = new SdkRoleInfo();
            info.setUserId(EYuanCommSdk.getInstance().getCurrentUserId());
            info.setRoleId(tempObj.getString("role_id"));
            info.setRoleName(tempObj.getString("role_name"));
            info.setRoleLevel(tempObj.getString("level"));
            // roleCTime arrives as a string and must hold a whole number, e.g. "1024" becomes
            // 1024L.
            info.setRoleCTime(Long.parseLong(tempObj.getString("roleCTime")));
            info.setRolePower(tempObj.getString("power"));
            info.setRoleGold(tempObj.getString("balance"));
            info.setRoleChange(tempObj.getString("recharge"));
            info.setPartyId(tempObj.getString("partyId"));
            info.setPartyName(tempObj.getString("partyName"));
            info.setServerId(tempObj.getString("server_no"));
            info.setServerName(tempObj.getString("server_name"));
            info.setVipLevel(tempObj.getString("vip_level"));
            // A type other than the three cases builds the info object but reports nothing.
            switch (type) {
                case "roleUpgrade":
                    EYuanCommSdk.getInstance().roleLevelUp(mainActivity, info);
                    FumoLogger.d("roleUpgrade上报成功");
                    break;
                case "roleCreate":
                    EYuanCommSdk.getInstance().roleCreate(mainActivity, info);
                    FumoLogger.d("roleCreate上报成功");
                    break;
                case "roleLauncher":
                    //角色登入上报
                    EYuanCommSdk.getInstance().roleLauncher(mainActivity, info);
                    FumoLogger.d("roleLauncher上报成功");
                    break;
            }
        } catch (JSONException e) {
            FumoLogger.e("上报错误",e);
        }
    }

    /**
     * 创建订单
     *
     * @param jsonStr
     * @param mHandler
     */
    public void createOrder(String jsonStr, CompletionHandler<String> mHandler) {
        FumoLogger.d("--*-- FumoSdkManager createOrder --*--"+jsonStr);
        try {
            JSONObject tempObj = new JSONObject(jsonStr);
            // The same time value becomes both the pay time and part of the sign, so the two
            // always match.
            long time = System.currentTimeMillis();
            SdkChargeInfo info = new SdkChargeInfo();
            // Every occurrence of the first string inside product_label is replaced by the second;
            // a label that does not contain it passes through unchanged.
            String product_id = tempObj.getString("product_label").replace("com.yyrh.fumo", "com.vnpay");
            info.setUserId(EYuanCommSdk.getInstance().getCurrentUserId());
            info.setRoleId(tempObj.getString("role_id"));
            info.setRoleName(tempObj.getString("role_name"));
            info.setRoleLevel(tempObj.getString("level"));
            info.setRoleCTime(Long.parseLong(tempObj.getString("roleCTime")));
            info.setServerId(tempObj.getString("server_no"));
            info.setServerName(tempObj.getString("server_name"));
            info.setCpOrderId(tempObj.getString("cp_order_id"));
            info.setCpExt(tempObj.getString("ext"));
            // Integer division of the script's amount by 100, e.g. 1000 becomes 10.
            info.setAmount(tempObj.getInt("amount") / 100);
            info.setProductId(product_id);
            info.setProductName(tempObj.getString("order_name"));
            info.setCpPayTime(time);
            // The signed text lists its keys in alphabetical order, e.g. gameCode "g1", time 1000,
            // token "t" and uid "u" give "game_code=g1&time=1000&token=t&uid=u".
            info.setCpPaySign(FumoUtil.MD5Example(
                            "game_code=" + gameCode + "&time=" +
                            time + "&token=" + token +
                            "&uid=" + uid));
            // Unlike login, every charge result, success or not, is forwarded as
            // {"code":result,"message":msg}.
            EYuanCommSdk.getInstance().charge(
                    mainActivity, info, new ICallback() {
                        @Override
                        public void onResult(int result, String msg) {
                            JSONObject json = new JSONObject();
                            try {
                                FumoLogger.d("sdk支付返回  "+result+"  "+msg);
                                json.put("code", result);
                                json.put("message", msg);
                                if (null != mHandler) {
                                    mHandler.complete(json.toString());
                                }
                            } catch (JSONException e) {
                                FumoLogger.e("sdk支付返回json错误",e);
                            }
                        }
                    });
        } catch (JSONException e) {
            // A missing key or unparseable input ends here before charge is called, and the
            // handler is never completed.
            FumoLogger.e("支付json解析错误",e);
        }
    }

    /**
     * 游戏内事件上报
     *
     * @param jsonStr
     */
    public void eventReport(String jsonStr) {
        FumoLogger.d("--*-- FumoSdkManager eventReport --*--"+jsonStr);
        try {
            // Both eventName and isStandard are required; if either is missing, the event is not
            // traced.
            JSONObject tempObj = new JSONObject(jsonStr);
            SdkEvent event = new SdkEvent();
            event.setEventName(tempObj.getString("eventName"));
            event.setStandard(tempObj.getBoolean("isStandard"));
            EYuanCommSdk.getInstance().traceEvent(mainActivity, event);
        } catch (JSONException e) {
            FumoLogger.e("上报json解析错误",e);
        }
    }

    /**
     * 获取激励视频广告
     * //参数AdUnitID
     * @param jsonStr
     * @param mHandler
     */
    public void loadAd(String jsonStr, CompletionHandler<String> mHandler) {
        FumoLogger.d("--*-- FumoSdkManager loadAd --*--"+jsonStr);
        JSONObject json = new JSONObject();
        try {
            // If jsonStr cannot be parsed, the exception is caught, json stays "{}", and the ad is
            // still requested. A missing AdUnitID yields an empty string.
            JSONObject params = new JSONObject(jsonStr);
            json.put("adUnitId", params.optString("AdUnitID") );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These codes belong to loading only: 2 means load failure here, while in showAd the same
        // 2 means a click.
        AdLoadListener listener = new AdLoadListener() {

            @Override
            public void onAdLoadingSuccess() {
                if (null != mHandler) {
                    //code:1广告加载成功
                    mHandler.complete("{\"code\":1}");
                }
            }

            @Override
            public void onAdLoadingFail(String s) {
                if (null != mHandler) {
                    //code:2广告加载失败
                    mHandler.complete("{\"code\":2}");
                }
            }
        };
        FumoLogger.d("广告参数："+json.toString());
        EYuanCommSdk.getInstance().createRewardedAd(mainActivity,json.toString(),listener);
    }

    /**
     * 拉起激励视频
     *
     * @param obj
     * @param mHandler
     */
    public void showAd(Object obj, CompletionHandler<String> mHandler) {
        FumoLogger.d("--*-- FumoSdkManager showAd --*--");
        // Each listener callback completes the handler on its own, so one showing can deliver
        // several codes, e.g. 3, then 1, then 5.
        AdShowListener listener = new AdShowListener() {
            @Override
            public void onAdDisplayed() {
                if (null != mHandler) {
                    //code:3广告展示
                    mHandler.complete("{\"code\":3}");
                }
            }

            @Override
            public void onAdHidden() {
                if (null != mHandler) {
                    //code:5广告关闭
                    mHandler.complete("{\"code\":5}");
                }
            }

            @Override
            public void onAdClicked() {
                if (null != mHandler) {
                    //code:2广告点击
                    mHandler.complete("{\"code\":2}");
                }
            }

            @Override
            public void onAdDisplayFailed(String s) {
                if (null != mHandler) {
                    //code:4广告展示失败
                    mHandler.complete("{\"code\":4}");
                }
            }

            @Override
            public void onUserRewarded() {
                if (null != mHandler) {
                    //code:1用户获得奖励
                    mHandler.complete("{\"code\":1}");
                }
            }
        };
        EYuanCommSdk.getInstance().showRewardAd(mainActivity, listener);
    }

    /**
     * 获取点赞数
     *
     * @param obj
     * @param mHandler
     */
    public void getLikeCount(Object obj, CompletionHandler<String> mHandler) {
        FumoLogger.d("--*-- FumoSdkManager getLikeCount --*--");
        // Only result 0 completes the handler; any other code is just logged.
        EYuanCommSdk.getInstance().getFbPageInfo(mainActivity, new ICallback() {
            @Override
            public void onResult(int result, String msg) {
                if (result == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // The two counts are only logged. Because complete runs in finally, the
                        // handler receives the unmodified msg even when msg is not valid JSON.
                        String fanCount = jsonObject.optString("fan_count", "");
                        String followersCount = jsonObject.optString("followers_count", "");
                        FumoLogger.d("--*-- getLikeCount fan_count : " + fanCount);
                        FumoLogger.d("--*-- getLikeCount followers_count : " + followersCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        if (null != mHandler) {
                            mHandler.complete(msg);
                        }
                    }
                } else {
                    FumoLogger.d("获取点赞数失败code："+result);
                    FumoLogger.d("获取点赞数失败result："+msg);
                }
            }
        });
    }

    /**
     * Reads share options from a JSON string, with an empty string as the default for each text
     * field, and passes the SDK's result code back.
     */
    public void shareFb(String str, CompletionHandler<String> mHandler) {
        FumoLogger.d("--*-- FumoSdkManager shareFb --*--");
        try {
            JSONObject json = new JSONObject(str);
            String url = json.optString("url", "");
            String quote = json.optString("quote", "");
            String hashtag = json.optString("hashtag", "");
            JSONArray peopleIDs = json.optJSONArray("peopleIDs");
            String placeID = json.optString("placeID", "");
            String ref = json.optString("ref", "");
            List<String> strings = new ArrayList<>();
            // A missing or non-array peopleIDs gives an empty list. A missing entry in the array
            // becomes an empty string, so the list length always equals the array length.
            if (peopleIDs != null) {
                for (int i = 0; i < peopleIDs.length(); i++) {
                    String peopleIDsItem = peopleIDs.optString(i, "");
                    strings.add(peopleIDsItem);
                }
            }
            ShareFbInfo shareFbInfo = new ShareFbInfo();
            shareFbInfo.setLine(url);
            shareFbInfo.setQuote(quote);
            shareFbInfo.setTag(hashtag);
            shareFbInfo.setPeopleIds(strings);
            shareFbInfo.setPlaceId(placeID);
            shareFbInfo.setRef(ref);
            FumoLogger.d("share参数："+shareFbInfo.toString());
            // The result code is forwarded as a decimal string for every outcome, e.g. 0 becomes
            // "0".
            EYuanCommSdk.getInstance().share2Fb(mainActivity, shareFbInfo, new ICallback() {
                @Override
                public void onResult(int result, String s) {
                    FumoLogger.d("获取分享code："+result);
                    FumoLogger.d("获取分享result："+s);
                    if (mHandler != null) {
                        mHandler.complete(String.valueOf(result));
                    }
                }
            });
        } catch (JSONException e) {
            // If str is not valid JSON, share2Fb is never called and the handler is never
            // completed.
            FumoLogger.d("--*--shareFb Json数据解析错误 --*--");
        }
    }


}
