// Stand-in for AppLovin's AppLovinFullscreenActivity, the screen a MAX full-screen ad plays in. No creative is played:
// the screen shows the ad (its ad unit) and a "Close" button. The ad that opened it (MaxRewardedAd.showAd) hears what
// happens: the screen shown, a tap on the ad, and the screen closed (by the button or the back key).
package com.applovin.adview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppLovinFullscreenActivity extends Activity {

    /** The ad shown on the screen. */
    public interface Presenter {
        void onShown();

        void onClicked();

        void onClosed();
    }

    private static Presenter next;
    private Presenter presenter;

    /** Opens the screen for an ad. */
    public static void show(Activity host, String adUnitId, Presenter presenter) {
        next = presenter;
        host.startActivity(new Intent(host, AppLovinFullscreenActivity.class).putExtra("ad_unit_id", adUnitId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = next;
        next = null;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView ad = new TextView(this);
        ad.setText("Ad " + getIntent().getStringExtra("ad_unit_id"));
        ad.setOnClickListener(v -> presenter.onClicked());
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(ad);
        layout.addView(close);
        setContentView(layout);
        presenter.onShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) presenter.onClosed();
    }
}
