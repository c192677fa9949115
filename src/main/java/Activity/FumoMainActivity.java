/*
 * Hosts the game screen. onCreate registers the activity with JSBridge and the SDK manager, lays
 * out the splash and covers it with a full-screen image dialog until the game's JS calls
 * JSBridge.hideSplash, which dismisses the dialog and calls updateUI. Each lifecycle callback is
 * forwarded to the EYuanCommSdk singleton, and resume and pause also reach the game's JS through
 * JSBridge. Back presses go to the SDK's exit view when it has one, otherwise to a local confirm
 * dialog. Uncaught exceptions are reported to the game's JS before the earlier handler runs.
 */
package Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import DiaLog.FullScreenImageDialog;
import DiaLog.FumoCustomExitGameDialog;
import JSBridge.JSBridge;
import SDK.FumoSDKManager;
import Util.FumoLogger;
import cn.evmevex.eyuancomm.comm.EYuanCommSdk;
import cn.evmevex.eyuancomm.comm.internal.ICallback;

import com.melvetra.vnaz.R;

/**
 * 游戏主界面: hosts the LayaAir game, shows the splash until the game hides it, and hands the lifecycle to the
 * SDK and to the game's JS.
 */
public class FumoMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else here, since JSBridge methods use this static reference for
        // their context, preferences and dialogs and would hit null until it is set.
        JSBridge.mMainActivity = this;
        FumoSDKManager.GetInstance().onCreate(this);
        setContentView(R.layout.activity_splash);
        JSBridge.dialog = new FullScreenImageDialog(this);
        JSBridge.dialog.show();
        // 客户端错误上报给游戏
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The earlier default handler is kept and called afterwards, so the platform's usual crash
        // handling still follows the report. A null message is sent as the text "null", e.g.
        // "java.lang.IllegalStateException: null".
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            JSBridge.sendError(e.getClass().getName() + ": ", String.valueOf(e.getMessage()));
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    // 启动图隐藏后显示游戏界面
    public void updateUI() {
        // Runs on the UI thread because the call comes from JSBridge.hideSplash, which the game's
        // JS may invoke off that thread. The immersive flags hide the status and navigation bars
        // once the splash image is gone.
        runOnUiThread(() -> {
            findViewById(R.id.splach_img).setVisibility(View.GONE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        });
    }

    @Override
    public void onBackPressed() {
        // When the SDK supplies its own exit view, that view decides: the activity finishes only
        // if the callback reports code 0, and any other code leaves the game running.
        if (EYuanCommSdk.getInstance().hasExitView(this)) {
            EYuanCommSdk.getInstance().openExitView(this, new ICallback() {
                @Override
                public void onResult(int code, String msg) {
                    if (code == 0) {
                        finish();
                    }
                }
            });
            return;
        }
        // Fallback confirm dialog: the positive button dismisses and finishes, the negative one
        // only dismisses. Since the dialog is not cancelable, Back cannot close it.
        FumoCustomExitGameDialog.Builder builder = new FumoCustomExitGameDialog.Builder(this);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setnegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.Create().show();
        // Set after Create().show() because the Builder's text setters write into the dialog that
        // Create builds; called earlier they would find no dialog.
        builder.setContentText(getString(R.string.on_back_pressed));
        FumoLogger.d("--*-- 退出游戏弹窗 --*--");
    }

    @Override
    protected void onStart() {
        super.onStart();
        EYuanCommSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EYuanCommSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EYuanCommSdk.getInstance().onResume(this);
        // Resume and pause also reach the game's JS as Fumo.onShow and Fumo.onHide, after the SDK
        // has been told.
        JSBridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EYuanCommSdk.getInstance().onPause(this);
        JSBridge.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EYuanCommSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, so it sees the activity before the framework
        // tears it down.
        EYuanCommSdk.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EYuanCommSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EYuanCommSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
