package cn.evmevex.eyuancomm.comm.utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * 存储模块: the device, event and user stores.
 */
public class MMKVManager {

    private static final MMKVManager instance = new MMKVManager();

    private MMKV deviceKV;
    private MMKV eventKV;
    private MMKV userKV;

    public static MMKVManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        MMKV.initialize(context);
        deviceKV = MMKV.mmkvWithID("eyuancomm_device");
        eventKV = MMKV.mmkvWithID("eyuancomm_event");
        userKV = MMKV.mmkvWithID("eyuancomm_user");
    }

    /**
     * Every write is already stored, so nothing is held that needs releasing.
     */
    public void release() {
    }

    public MMKV getDeviceKV() {
        return deviceKV;
    }

    public MMKV getEventKV() {
        return eventKV;
    }

    public MMKV getUserKV() {
        return userKV;
    }
}
