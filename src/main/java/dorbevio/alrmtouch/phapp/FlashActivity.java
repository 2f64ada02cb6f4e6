/*
 * Lets the user turn the flash alert on or off, set its on and off delays with two seek bars, and
 * preview the blink before saving. initViews loads the stored values, and setListener then
 * attaches transformers that turn seek bar progress into milliseconds in delayOn and delayOff,
 * which both saving and preview read. A preview runs PreviewFlash on a background thread for three
 * blink cycles, through FlashUtilsAboveM on Android M and later or through the old Camera API
 * before that, and stopFlashPreview releases whatever it holds. isSaved tracks unsaved edits, so
 * leaving asks through a dialog whether to save.
 */
package dorbevio.alrmtouch.phapp;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import dorbevio.alrmtouch.phapp.customSeekBar.DiscreteSeekBar;

public class FlashActivity extends AppCompatActivity {

    DiscreteSeekBar flashOnSeekBar;
    DiscreteSeekBar flashOffSeekBar;

    ImageView flashImage;

    InterstitialAd mInterstitialAd;
    private AsyncTask async_preview = null;

    TextView flashOnTimeText;
    TextView flashOffTimeText;
    TextView flashPreviewText;

    private NativeBannerAd nativeBannerAd;
    private LinearLayout adView;
    private RelativeLayout nativeBannerAdContainer;


    /**
     * Delays in milliseconds, written only by the numeric transformers; saveChanges stores them
     * and PreviewFlash sleeps on them.
     */
    private int delayOff = 0, delayOn = 0;
    private int flashCount = 3;
    /**
     * flashUtils and cam hold the hardware in use by a running preview so that stopFlashPreview
     * can turn it off from the UI thread.
     */
    private FlashUtilsAboveM flashUtils = null;
    private Camera cam = null;
    /**
     * Written by the preview worker thread and read on the UI thread to refuse a second preview.
     */
    boolean previewStarted = false;

    /**
     * False after any toggle or seek bar change, true after loading or saving; onBackPressed asks
     * before leaving only when it is false.
     */
    boolean isSaved = false;
    boolean isFlashOn = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clap_activity_flash);
        // Logs the stored delays through the two-argument getInt, before defaults are applied in
        // initViews.
        Log.e("flash_on_time",""+SharedPrefs.getInt(getApplicationContext(),SharedPrefs.DT_FLASH_ON_DELAY));
        Log.e("flash_off_time",""+SharedPrefs.getInt(getApplicationContext(),SharedPrefs.DT_FLASH_OFF_DELAY));
        setActionBar();

        findViews();
        initViews();

        // Listeners are attached only after initViews, so its setProgress calls cannot trip the
        // progress listeners and clear isSaved.
        setListener();
        mInterstitialAd = new InterstitialAd(this);

// set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));

        // The native banner is requested only when this shared flag is set.
        if(ClapCaller_AlertConstAdaraupdate.isShow) {
            ShowNativeBanner();
        }

    }

    private void initViews() {

        isSaved = true;
        // Must run before the reads below so the stored keys hold defaults on first launch.
        Share.setDefaultSharedPrefs(getApplicationContext());  // initialize default preferences if not initialized

        if(SharedPrefs.getBoolean(getApplicationContext(),SharedPrefs.IS_FLASH_ON)){
            isFlashOn = true;
            flashImage.setImageResource(R.drawable.ic_flash_active);
        }else{
            isFlashOn = false;
            flashImage.setImageResource(R.drawable.ic_flash_deactive);
        }

        // A missing value defaults to 100 ms, which maps to progress 1.
        int flash_on_time = SharedPrefs.getInt(getApplicationContext(), SharedPrefs.DT_FLASH_ON_DELAY, 100);
        int flash_off_time = SharedPrefs.getInt(getApplicationContext(), SharedPrefs.DT_FLASH_OFF_DELAY, 100);

        // Inverse of the transformers: 50 ms is stored for progress 0, other values are stored as
        // progress times 100. For example 300 gives progress 3, and 250 gives 2 through integer
        // division.
        if(flash_on_time==50)
             flashOnSeekBar.setProgress(0);
        else
            flashOnSeekBar.setProgress(flash_on_time/100);

        if(flash_off_time==50)
            flashOffSeekBar.setProgress(0);
        else
            flashOffSeekBar.setProgress(flash_off_time/100);

        flashImage.setOnClickListener(new FlashToggleListener(this));

    }

    private void findViews() {

        flashImage = (ImageView) findViewById(R.id.iv_active_flash);
        flashOnSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_flash_on_time);
        flashOnTimeText = (TextView) findViewById(R.id.txt_flash_on_time);
        flashOffSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_flash_off_time);
        flashOffTimeText = (TextView) findViewById(R.id.txt_flash_off_time);

        flashPreviewText = (TextView) findViewById(R.id.iv_flash_preview);

    }

    /**
     * Persists the toggle and both delays, then leaves through onBackPressed, which now sees
     * isSaved as true and closes without the dialog.
     */
    private void saveChanges() {
        isSaved  =  true;
        if(isFlashOn)
            SharedPrefs.savePref(getApplicationContext(),SharedPrefs.IS_FLASH_ON,true);
        else
            SharedPrefs.savePref(getApplicationContext(),SharedPrefs.IS_FLASH_ON,false);

        SharedPrefs.save(getApplicationContext(),SharedPrefs.DT_FLASH_ON_DELAY,delayOn);
        SharedPrefs.save(getApplicationContext(),SharedPrefs.DT_FLASH_OFF_DELAY,delayOff);

        Toast.makeText(getApplicationContext(), getString(R.string.save_changes), Toast.LENGTH_SHORT).show();
        onBackPressed();

    }

    /**
     * Missing views or a failed cast only print a stack trace, so the screen still opens without
     * working buttons.
     */
    private void setActionBar() {

        try {

            ImageView saveBtn = (ImageView) findViewById(R.id.iv_save);
            ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
            backBtn.setOnClickListener(new BackClickListener(this));

            saveBtn.setOnClickListener(new SaveClickListener(this));

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setListener() {

        // flash settings
        flashOnSeekBar.setNumericTransformer(new OnNumericTransformer(this));

        flashOffSeekBar.setNumericTransformer(new OffNumericTransformer(this));

        flashOnSeekBar.setOnProgressChangeListener(new OnSeekBarProgressListener(this));

        flashOffSeekBar.setOnProgressChangeListener(new OffSeekBarProgressListener(this));

        flashPreviewText.setOnClickListener(new PreviewClickListener(this));

    }


    /**
     * Changes only the in-memory flag and the icon; nothing is stored until saveChanges runs.
     */
    class FlashToggleListener implements View.OnClickListener{

        final FlashActivity flashActivity;
        FlashToggleListener(FlashActivity flashActivity){
            this.flashActivity =  flashActivity;
        }
        @Override
        public void onClick(View view) {
            flashActivity.isSaved = false;
            if(flashActivity.isFlashOn) {
                flashActivity.isFlashOn = false;
                flashActivity.flashImage.setImageResource(R.drawable.ic_flash_deactive);
            }else{
                flashActivity.isFlashOn = true;
                flashActivity.flashImage.setImageResource(R.drawable.ic_flash_active);
            }

        }
    }

    class PreviewClickListener implements View.OnClickListener{

        final FlashActivity flashActivity;

        PreviewClickListener(FlashActivity flashActivity){
            this.flashActivity = flashActivity;
        }

        /**
         * Each tap starts a new interstitial load; the listener shows the ad once it is loaded,
         * independent of the preview.
         */
        @Override
        public void onClick(View view) {

            // load ads 1st
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }
            });


            // show preview of flash
            try {
                // previewStarted blocks a second preview task while one still holds the camera.
                // The task is stored before it starts, since its worker checks async_preview.
                if (Share.isCameraAvailable(flashActivity.getApplicationContext()) && !flashActivity.previewStarted) {
                    flashActivity.async_preview = new PreviewFlash(FlashActivity.this);
                    flashActivity.async_preview.execute(new String[0]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    class SaveClickListener implements View.OnClickListener{
        final FlashActivity activity;
        SaveClickListener(FlashActivity activity){
            this.activity = activity;
        }
        @Override
        public void onClick(View view) {
            activity.saveChanges();
        }
    }

    class BackClickListener implements View.OnClickListener{
        final FlashActivity activity;
        BackClickListener(FlashActivity activity){
            this.activity = activity;
        }
        @Override
        public void onClick(View view) {
            activity.onBackPressed();
        }
    }


    /**
     * Besides giving the value shown on the seek bar, transform writes delayOn and the label as a
     * side effect. Progress 0 or below becomes 50 ms, otherwise progress times 100, so 4 gives
     * 400.
     */
    class OnNumericTransformer extends DiscreteSeekBar.NumericTransformer{
        final FlashActivity activity;
        OnNumericTransformer(FlashActivity activity){
            this.activity = activity;
        }
        @Override
        public int transform(int value) {
            if(value<1)
            {activity.delayOn = 50; activity.flashOnTimeText.setText("50"); return 50;}
            else {
                activity.delayOn = value * 100;
                activity.flashOnTimeText.setText(""+activity.delayOn);
                return value * 100;
            }
        }
    }

    /**
     * Same mapping as the on transformer but writes delayOff and its label, so 0 gives 50 ms and 2
     * gives 200 ms.
     */
    class OffNumericTransformer extends DiscreteSeekBar.NumericTransformer{
        final FlashActivity activity;
        OffNumericTransformer(FlashActivity activity){
            this.activity = activity;
        }
        @Override
        public int transform(int value) {
            if(value<1)
            {activity.delayOff = 50; activity.flashOffTimeText.setText("50"); return 50;}
            else {
                activity.delayOff = value * 100;
                activity.flashOffTimeText.setText(""+activity.delayOff);
                return value * 100;
            }
        }
    }

    /**
     * Only marks the screen as unsaved; the delay value itself comes from the transformer.
     */
    class OnSeekBarProgressListener implements DiscreteSeekBar.OnProgressChangeListener{
        final FlashActivity activity;
        OnSeekBarProgressListener(FlashActivity activity){
            this.activity =  activity;
        }
        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            activity.isSaved = false;

        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        }
    }

    class OffSeekBarProgressListener implements DiscreteSeekBar.OnProgressChangeListener{
        final FlashActivity activity;

        OffSeekBarProgressListener(FlashActivity activity){
            this.activity =  activity;
        }
        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            activity.isSaved = false;
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        }
    }

    // stop a running flash preview and release the camera
    private void stopFlashPreview(){

        // Does nothing once the worker has cleared previewStarted after its last cycle. Each step
        // has its own try, so a failure in one still lets the others run.
        if (previewStarted) {
            try {
                // flashUtils is only created on the M and later path, so it is only stopped there.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (flashUtils != null) {
                        flashUtils.stopFlashBlink();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (cam != null) {
                    cam.stopPreview();
                    cam.release();
                    cam = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // cancel(true) interrupts the worker thread during its sleeps, and nulling
                // async_preview makes the worker's own checks stop any further cycles.
                if (async_preview != null && async_preview.getStatus() == AsyncTask.Status.RUNNING) {
                    async_preview.cancel(true);
                    async_preview = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // show preview of selected flash
    private class PreviewFlash extends AsyncTask<String, Void, String> {

        /**
         * Activity whose fields the worker reads and writes across threads.
         */
        final FlashActivity flashActivity;
        private PreviewFlash(FlashActivity flashActivity){
            this.flashActivity = flashActivity;
        }

        @Override
        protected String doInBackground(String... params) {
            // runPreview always returns null, so the result string is "null" and nothing uses it.
            return String.valueOf(runPreview(params));
        }

        protected Void runPreview(String[] params) {
            // Both conditions are cleared by stopFlashPreview, so a stop before the thread starts
            // skips the whole preview.
            if (flashActivity.async_preview != null && !isCancelled()) {
                Log.e("iv_flash_preview", "isStarted --> " + flashActivity.previewStarted);
                Log.e("iv_flash_preview", "FEATURE_CAMERA_FLASH --> " + flashActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));

                // Set before the first blink so that taps during the preview are refused by
                // PreviewClickListener.
                flashActivity.previewStarted = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Three blink cycles, each blocking for delayOn plus delayOff; with 300 and
                    // 200 ms the preview lasts about 1.5 s. A fresh FlashUtilsAboveM is stored
                    // each cycle so stopFlashPreview can reach the current one.
                    for (int i = 0; i < 3; i++) {
                        if (flashActivity.async_preview != null && !isCancelled()) {
                            Log.e("M Flash i", String.valueOf(i));
                            flashActivity.flashUtils = new FlashUtilsAboveM(flashActivity.getApplicationContext());
                            flashActivity.flashUtils.startFlashBlink(flashActivity.delayOn, flashActivity.delayOff);
                            // Cleared only inside the guarded block of the last cycle, after its
                            // blink has finished.
                            if (i == 2) {
                                Log.e("finish", "finish");
                                flashActivity.previewStarted = false;
                            }
                        }

                    }
                } else {
                    // Each cycle opens the camera, lights the torch with a running preview for
                    // delayOn, turns it off and stops the preview, waits delayOff, then releases
                    // it.
                    for (int i = 0; i < 3; i++) {
                        if (flashActivity.async_preview != null && !isCancelled()) {
                            Log.e("Flash i", String.valueOf(i));
                            try {
                                // Stored in the activity so stopFlashPreview can stop and release
                                // it mid-cycle.
                                flashActivity.cam = Camera.open();
                                // Two separate parameter copies, one with the torch on and one
                                // with it off, so switching needs no extra read.
                                Camera.Parameters pOn = flashActivity.cam.getParameters();
                                Camera.Parameters pOff = flashActivity.cam.getParameters();
                                // flash on
                                pOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                // flash off
                                pOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                try {
                                    flashActivity.cam.setParameters(pOn);
                                    flashActivity.cam.startPreview();
                                    Thread.sleep(flashActivity.delayOn);
                                    flashActivity.cam.setParameters(pOff);
                                    flashActivity.cam.stopPreview();
                                    Thread.sleep(flashActivity.delayOff);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                                // Released every cycle so the next Camera.open in the loop can get
                                // the camera again.
                                if (flashActivity.cam != null) flashActivity.cam.release();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            // Cleared after the third cycle even when it failed, so later taps
                            // can start a preview again.
                            if (i == 2) {
                                Log.e("finish", "finish");
                                flashActivity.previewStarted = false;
                            }
                        }
                    }
                }
            }

            return null;
        }

        protected void postExecuteResult(String result) {
            super.onPostExecute(result);
        }

        /**
         * No UI work follows the preview; this only passes on to the superclass.
         */
        @Override
        protected void onPostExecute(String result) {
            postExecuteResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Builds the listener first and requests the ad last; the banner view is inflated and filled
     * only after a successful load.
     */
    public void ShowNativeBanner() {

        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("", "Native ad finished downloading all assets.");
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("", "Native ad failed to load: " + adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Drops any earlier view registration before the new ad view is registered below.
                nativeBannerAd.unregisterView();
                // Add the Ad view into the ad container.
                nativeBannerAdContainer = (RelativeLayout)findViewById(R.id.native_banner_ad_container);
                LayoutInflater inflater = LayoutInflater.from(FlashActivity.this);
                // Inflate the Ad view.
                adView = (LinearLayout)inflater.inflate(R.layout.native_banner_ad_unit,
                        nativeBannerAdContainer, false);
                // The inflated unit is added to the container by hand, since it was inflated with
                // attachToRoot false.
                nativeBannerAdContainer.addView(adView);
                //Add the AdOptionsView

                RelativeLayout adChoicesContainer= (RelativeLayout)adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(FlashActivity.this, nativeBannerAd, true);
                // Inserted at index 0 so the AdChoices icon sits before the other children of its
                // container.
                adChoicesContainer.addView(adChoicesView, 0);
                // Create native UI using the ad metadata.
                TextView nativeAdTitle = (TextView)adView.findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = (TextView)adView.findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = (TextView)adView.findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIconView = (AdIconView) adView.findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = (Button)adView.findViewById(R.id.native_ad_call_to_action);
                // Setting the Text
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
                // Title and call-to-action are the clickable areas.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Registers the whole ad view with the icon view and the two clickable views
                // listed above.
                nativeBannerAd.registerViewForInteraction(
                        adView,
                        nativeAdIconView,
                        clickableViews);
                Log.d("c","Native ad is loaded and ready to be displayed!");
            }
            @Override
            public void onAdClicked(Ad ad) {
                Log.d("","Native ad clicked!");
            }
            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("d","Native ad impression logged!");
            }
        });
        // Request an ad
        nativeBannerAd.loadAd();
    }

    // method to show an interstitial
    private void showInterstitial() {
        // Show the ad if it's ready
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }



    @Override
    public void onBackPressed(){

        // With no unsaved edits the screen closes at once, after stopping any preview so the torch
        // and camera are freed.
        if(isSaved) {
            stopFlashPreview();
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        else{
            try{
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.clap_dialog_exit);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Width is the screen width less 50 pixels; height wraps the content.
                dialog.getWindow().setLayout( DisplayMetricsHandler.getScreenWidth()-50, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView titleTV = (TextView) dialog.findViewById(R.id.tv_title);
                TextView messageTV =  (TextView) dialog.findViewById(R.id.tv_message);
                Button positiveBtnTV =  (Button) dialog.findViewById(R.id.btn_yes);
                Button negativeBtnTV =  (Button) dialog.findViewById(R.id.btn_no);
                negativeBtnTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The no button discards the edits and closes without saving.
                        dialog.dismiss();
                        stopFlashPreview();
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }
                });
                positiveBtnTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        stopFlashPreview();
                        // saveChanges itself calls onBackPressed, which now sees isSaved as true
                        // and stops and finishes too.
                        saveChanges();
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);


                    }
                });
                // The dialog was just created, so it is not showing and the show branch runs.
                if(dialog.isShowing()){
                    dialog.cancel();
                }else{
                    dialog.show();
                }}
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }


}
