/*
 * Shows a full-screen splash layout for five seconds, then closes itself, opens
 * AdStartActivityCard and loads an Audience Network interstitial that is shown as soon as it
 * loads. The delay is a Runnable posted to the Handler field, and onDestroy removes it so the
 * hand-off never runs after the splash is gone. The interstitial is created in onCreate but gets
 * its listener and starts loading only inside the runnable. It is destroyed when dismissed or when
 * loading fails.
 */
package dorbevio.alrmtouch.phapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class Splash_screen extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    private Activity activity;
    private boolean is_ad_opened = false;
    private boolean is_pause = false;
    TextView textView;
    ProgressBar progressBar;
    String tag = "TAG";
    private final Handler handler = new Handler();
    /**
     * Kept as a field so onDestroy can remove this exact instance from the handler.
     */
    private final Runnable handOn = new callactivity();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        activity = Splash_screen.this;
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.tv_loading);
        AdSettings.addTestDevice("00721dff-5680-4d5c-a190-c90822884b22");
        // [ START - Facebook Ads ]

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        // After 5000 ms the splash screen closes and hands off; the Handler is bound to the main
        // looper, and onDestroy cancels the hand-off if the user leaves first.
        handler.postDelayed(handOn,5000);

        // [ END - Facebook Ads ]
    }

    class callactivity implements Runnable{
        @Override
        public void run(){
            // Finishing before starting the next screen keeps the splash off the back stack, so
            // Back from AdStartActivityCard does not return here.
            finish();
            startActivity(new Intent(Splash_screen.this, AdStartActivityCard.class));
            // Navigation has already happened, so any exception from ad setup is swallowed and the
            // app simply continues without an ad.
            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {}

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        interstitialAd.destroy();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        interstitialAd.show();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {}

                    @Override
                    public void onAdClicked(Ad ad) {}

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        interstitialAd.destroy();
                    }
                });
                // Loading is asynchronous and reports through the listener set above, which is why
                // the listener is attached first.
                interstitialAd.loadAd();
            } catch (Exception e) {
            }

        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(handOn);
        super.onDestroy();
    }
}
