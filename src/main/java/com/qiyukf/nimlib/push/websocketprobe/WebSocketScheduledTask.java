/*
 * Runs one WebSocket probe against the address the WebSocket pool currently offers, then feeds the
 * outcome back to the pool and to the link event reporter. When a task is built, it captures the
 * elapsed-realtime clock, the network type and a login event model; the model is merged into the
 * report reason once the probe finishes. executeProbe blocks for the probe's wait, and onResult
 * may run on an OkHttp thread or on the caller's thread.
 */
package com.qiyukf.nimlib.push.websocketprobe;

import android.os.SystemClock;
import android.util.Log;

import com.qiyukf.LinkEventReporter;
import com.qiyukf.LinkRegistry;
import com.qiyukf.LogUtil;
import com.qiyukf.LoginEventModel;
import com.qiyukf.NetworkUtil;
import com.qiyukf.nimlib.SdkContext;
import com.qiyukf.nimlib.push.net.lbs.LinkAddress;
import com.qiyukf.nimlib.report.enums.EMExceptionService;
import com.qiyukf.nimlib.report.enums.EMTCPOperationType;

import java.util.Map;

import org.json.JSONObject;

public class WebSocketScheduledTask {

    private final LoginEventModel loginEventModel;

    private final long scheduledTime;

    private final int networkType;

    public WebSocketScheduledTask(LoginEventModel loginEventModel) {
        // Monotonic time since boot, unaffected by wall-clock changes; it marks when the task was
        // created, not when it ran.
        this.scheduledTime = SystemClock.elapsedRealtime();
        this.networkType = NetworkUtil.getNetworkType(SdkContext.getContext());
        this.loginEventModel = loginEventModel;
    }

    public int getNetworkType() {
        return networkType;
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    @Override
    public String toString() {
        return "ScheduledTask{" +
                "scheduledTime=" + scheduledTime +
                ", networkType=" + networkType +
                ", loginEventModel=" + loginEventModel +
                '}';
    }

    public void executeProbe() {
        final LinkAddress linkAddress = LinkRegistry.getWebSocketPool().getAddress();
        // With no address, nothing is probed, started or reported.
        if (linkAddress == null) {
            Log.i("WebSocketScheduledTask", String.format("skip weblink probe as no linkAddress"));
            return;
        }
        Log.i("WebSocketScheduledTask", String.format("%s executed %s at %s", this, linkAddress, SystemClock.elapsedRealtime()));
        LinkEventReporter.recordStart(linkAddress, EMExceptionService.LINK);
        new WebSocketProbe().probe(linkAddress, new WebSocketProbe.ProbeCallback() {
            @Override
            public void onResult(int code, boolean success, String msg) {
                LogUtil.info("WebSocketScheduledTask", String.format("onResult %s %s %s %s", linkAddress, code, success, msg));
                if (success) {
                    LinkRegistry.getWebSocketPool().markAvailable(linkAddress.host, linkAddress.port);
                } else {
                    LinkRegistry.getWebSocketPool().markFailed(linkAddress);
                }
                final Map<String, Object> loginEvent = loginEventModel.toMap();
                String reason;
                try {
                    // The reason is a JSON object holding the login event map under "tcp" and the
                    // probe's joined event log under "websocket"; if building it throws, a plain
                    // string holding both is used instead.
                    JSONObject jo = new JSONObject();
                    jo.put("tcp", new JSONObject(loginEvent));
                    jo.put("websocket", msg);
                    reason = jo.toString();
                } catch (Throwable e) {
                    reason = String.format("onResult: %s %s", msg, loginEvent);
                }
                // A successful open arrives with code 200 and is reported as -200. Failures keep
                // their own code, so -1 for a connect failure and -4 for a timeout or interrupt.
                LinkEventReporter.report(linkAddress, EMTCPOperationType.kWebSocketProbe, success ? (code == 200 ? -code : code) : code, reason, false);
            }
        });
    }
}
