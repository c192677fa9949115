/*
 * Full-screen, non-cancelable splash dialog. FumoMainActivity shows it in onCreate and
 * JSBridge.hideSplash dismisses it, so Back cannot close it early.
 */
package DiaLog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.melvetra.vnaz.R;

/**
 * 全屏启动图, hidden by the game through JSBridge.hideSplash.
 */
public class FullScreenImageDialog extends Dialog {
    public FullScreenImageDialog(Context context) {
        super(context, R.style.Splash);
        setContentView(R.layout.dialog_full_screen_image);
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
