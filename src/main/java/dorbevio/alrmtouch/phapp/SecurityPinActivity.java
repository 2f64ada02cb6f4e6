/*
 * Runs the screen for setting or changing a four-digit PIN kept in SharedPrefs under
 * SharedPrefs.PIN. Each keypad tap updates enteredPin, its per-digit list enteredDigits and a
 * disabled EditText used as the display. After every tap, InsertDot fills the four dot toggles and
 * exitPinFromActive acts once the display holds exactly four digits. pinStep drives a small state
 * machine whose moves happen only inside Runnables posted 200 ms later: verify the old PIN, enter
 * a new one, then confirm it. A confirmed match saves the PIN and finishes the activity; the
 * screen also loads a 320x50 banner ad that onDestroy releases.
 */
package dorbevio.alrmtouch.phapp;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class SecurityPinActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The step-0 entry, held for comparison in step 1 and written to SharedPrefs by PinSaved.
     */
    String firstPin;
    TextView titleText;
    ImageView moreAppImage;
    ImageView blastImage;
    TextView messageText;
    /**
     * Set by initView from whether a PIN is stored, then changed only by PinEntered and
     * PinSetupReset.
     */
    int pinStep = 0;
    /**
     * Digits typed so far; equals enteredDigits joined, and every path that changes one changes
     * the other.
     */
    String enteredPin = "";
    /**
     * Stored PIN, or empty when none is stored, which puts the screen in set mode rather than
     * change mode.
     */
    String savedPin = "";
    ToggleButton dotToggle1, dotToggle2, dotToggle3, dotToggle4;
    /**
     * One element per digit so erase can drop the last one and rebuild enteredPin with a join.
     */
    ArrayList<String> enteredDigits = new ArrayList<>();
    LinearLayout button1Layout, button2Layout, button3Layout, button4Layout, button5Layout, button6Layout, button7Layout, button8Layout;
    LinearLayout button9Layout, button0Layout, buttonEraseLayout, buttonClearLayout;
    private AdView adView;
    /**
     * Only picks which success toast PinSaved shows; PinSetupReset leaves it true after the old
     * PIN is verified.
     */
    private boolean isChangePin = false;
    Boolean adEnabled = true;
    com.google.android.gms.ads.AdView gmsAdView;

    /**
     * Disabled display of the entry; exitPinFromActive measures and compares its text, not
     * enteredPin.
     */
    EditText editText = null;
    Activity activity;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        // Kept as the context for the analytics instance obtained on the next line.
        activity = SecurityPinActivity.this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        setActionBar();
        // Must run before initView, which dereferences editText and the toggles found here.
        findViews();
        initView();
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        // Placement id comes from a string resource; the view is created per activity and
        // destroyed in onDestroy.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Refreshes the dots and reruns the four-digit check without a key press.
     */
    private void checkExitAct() {
        InsertDot();
        exitPinFromActive();
    }

    /**
     * The try block means a missing view or a background that is not an AnimationDrawable only
     * prints a stack trace, and every statement after the failing one in the block is skipped, so
     * the more-app listener may never be attached.
     */
    private void setActionBar() {
        try {
            titleText = (TextView) findViewById(R.id.tv_pin_title);
            ImageView imageView = (ImageView) findViewById(R.id.iv_back);
            imageView.setOnClickListener(new BackClickListener());

            moreAppImage = (ImageView) findViewById(R.id.iv_more_app);
            blastImage = (ImageView) findViewById(R.id.iv_blast);
            moreAppImage.setVisibility(View.GONE);
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) moreAppImage.getBackground();
            mAnimationDrawable.start();
            moreAppImage.setOnClickListener(new MoreAppClickListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables the display and dots so only the keypad changes them, then chooses the starting
     * mode and step.
     */
    private void initView() {
        editText.setEnabled(false);
        dotToggle1.setEnabled(false);
        dotToggle2.setEnabled(false);
        dotToggle3.setEnabled(false);
        dotToggle4.setEnabled(false);

        if (SharedPrefs.contain(getApplicationContext(), SharedPrefs.PIN)) {
            savedPin = SharedPrefs.getString(getApplicationContext(), SharedPrefs.PIN, "");
        }

        // An empty saved PIN means set mode from step 0; otherwise the old PIN must pass step -1
        // first.
        if (savedPin.equals("")) {
            isChangePin = false;
            titleText.setText(getString(R.string.set_pin));
            messageText.setText(getString(R.string.enter_password));
            pinStep = 0;
        } else {
            isChangePin = true;
            titleText.setText(getString(R.string.change_pin));
            messageText.setText(getText(R.string.enter_old_password));
            pinStep = -1;
        }

    }

    /**
     * Routes all twelve keypad layouts to this activity's onClick, which tells them apart by view
     * id.
     */
    private void findViews() {
        messageText = (TextView) findViewById(R.id.txt_message);
        dotToggle1 = (ToggleButton) findViewById(R.id.tb_char1);
        dotToggle2 = (ToggleButton) findViewById(R.id.tb_char2);
        dotToggle3 = (ToggleButton) findViewById(R.id.tb_char3);
        dotToggle4 = (ToggleButton) findViewById(R.id.tb_char4);
        editText = (EditText) findViewById(R.id.edt_password);

        button1Layout = (LinearLayout) findViewById(R.id.button1);
        button2Layout = (LinearLayout) findViewById(R.id.button2);
        button3Layout = (LinearLayout) findViewById(R.id.button3);
        button4Layout = (LinearLayout) findViewById(R.id.button4);
        button5Layout = (LinearLayout) findViewById(R.id.button5);
        button6Layout = (LinearLayout) findViewById(R.id.button6);
        button7Layout = (LinearLayout) findViewById(R.id.button7);
        button8Layout = (LinearLayout) findViewById(R.id.button8);
        button9Layout = (LinearLayout) findViewById(R.id.button9);
        button0Layout = (LinearLayout) findViewById(R.id.button0);
        buttonEraseLayout = (LinearLayout) findViewById(R.id.button_erase);
        buttonClearLayout = (LinearLayout) findViewById(R.id.button_clear);

        button1Layout.setOnClickListener(this);
        button2Layout.setOnClickListener(this);
        button3Layout.setOnClickListener(this);
        button4Layout.setOnClickListener(this);
        button5Layout.setOnClickListener(this);
        button6Layout.setOnClickListener(this);
        button7Layout.setOnClickListener(this);
        button8Layout.setOnClickListener(this);
        button9Layout.setOnClickListener(this);
        button0Layout.setOnClickListener(this);
        buttonEraseLayout.setOnClickListener(this);
        buttonClearLayout.setOnClickListener(this);
    }

    /**
     * Checks the first n dots for a length of n, left to right; for "27", length 2 checks only the
     * first two. Lengths above four match no case, so the dots stay as they were.
     */
    private void InsertDot() {
        switch (enteredPin.length()) {
            case 0:
                dotToggle1.setChecked(false);
                dotToggle2.setChecked(false);
                dotToggle3.setChecked(false);
                dotToggle4.setChecked(false);
                break;
            case 1:
                dotToggle1.setChecked(true);
                dotToggle2.setChecked(false);
                dotToggle3.setChecked(false);
                dotToggle4.setChecked(false);
                break;
            case 2:
                dotToggle1.setChecked(true);
                dotToggle2.setChecked(true);
                dotToggle3.setChecked(false);
                dotToggle4.setChecked(false);
                break;
            case 3:
                dotToggle1.setChecked(true);
                dotToggle2.setChecked(true);
                dotToggle3.setChecked(true);
                dotToggle4.setChecked(false);
                break;
            case 4:
                dotToggle1.setChecked(true);
                dotToggle2.setChecked(true);
                dotToggle3.setChecked(true);
                dotToggle4.setChecked(true);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Erase removes the last digit typed and clear empties the entry.
        switch (v.getId()) {
            // Each digit case appends to both the string and the list, then shows the new string.
            case R.id.button1:
                enteredPin = enteredPin + "1";
                enteredDigits.add("1");
                editText.setText(enteredPin);
                break;
            case R.id.button2:
                enteredPin = enteredPin + "2";
                enteredDigits.add("2");
                editText.setText(enteredPin);
                break;
            case R.id.button3:
                enteredPin = enteredPin + "3";
                enteredDigits.add("3");
                editText.setText(enteredPin);
                break;
            case R.id.button4:
                enteredPin = enteredPin + "4";
                enteredDigits.add("4");
                editText.setText(enteredPin);
                break;
            case R.id.button5:
                enteredPin = enteredPin + "5";
                enteredDigits.add("5");
                editText.setText(enteredPin);
                break;
            case R.id.button6:
                enteredPin = enteredPin + "6";
                enteredDigits.add("6");
                editText.setText(enteredPin);
                break;
            case R.id.button7:
                enteredPin = enteredPin + "7";
                enteredDigits.add("7");
                editText.setText(enteredPin);
                break;
            case R.id.button8:
                enteredPin = enteredPin + "8";
                enteredDigits.add("8");
                editText.setText(enteredPin);
                break;
            case R.id.button9:
                enteredPin = enteredPin + "9";
                enteredDigits.add("9");
                editText.setText(enteredPin);
                break;
            case R.id.button0:
                enteredPin = enteredPin + "0";
                enteredDigits.add("0");
                editText.setText(enteredPin);
                break;
            case R.id.button_erase:
                if (!enteredDigits.isEmpty()) {
                    enteredDigits.remove(enteredDigits.size() - 1);
                    // Rebuilds from the list rather than trimming the string; for example,
                    // ["1","2","3"] becomes "12" after the removal.
                    enteredPin = TextUtils.join("", enteredDigits);
                    editText.setText(enteredPin);
                }
                break;
            case R.id.button_clear:
                setPasswordFieldNull();
                break;
        }

        // Runs after every key, erase included, so dropping from five digits back to four triggers
        // the check again.
        InsertDot();
        exitPinFromActive();
    }


    // Step 0: first entry of a new PIN, step 1: confirmation, step -1: old PIN check
    private void exitPinFromActive() {
        // Exactly four is required; a fifth tap before the delayed reset leaves the length at
        // five, so nothing new is scheduled.
        if (editText.getText().toString().length() == 4) {
            if (pinStep == 0) {
                // Captures the four digits checked here, so a digit tapped before the delayed
                // reset does not become part of the first entry.
                firstPin = editText.getText().toString();
                // The 200 ms delay leaves the fourth dot visible before PinEntered clears the
                // field.
                new Handler().postDelayed(new PinEntered(), 200);
            } else if (pinStep == 1) {
                if (SharedPrefs.contain(getApplicationContext(), SharedPrefs.PIN)) {
                    savedPin = SharedPrefs.getString(getApplicationContext(), SharedPrefs.PIN, "");
                }
                // Compares the confirmation with firstPin, not with the stored PIN.
                if (editText.getText().toString().equals(firstPin)) {
                    new Handler().postDelayed(new PinSaved(), 200);
                } else {
                    new Handler().postDelayed(new EnterPinMismatch(), 200);
                }
            } else {
                // Read fresh from SharedPrefs; the "" default cannot equal a four-digit entry.
                String pin = SharedPrefs.getString(getApplicationContext(), SharedPrefs.PIN, "");
                if (editText.getText().toString().equals(pin)) {
                    new Handler().postDelayed(new PinSetupReset(), 200);

                } else {
                    new Handler().postDelayed(new ConfirmPinMismatch(), 200);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the left_in/right_out slide after the activity finishes.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    /**
     * Sets adEnabled to false and starts the blast animation, then hides both images before the
     * call returns.
     */
    class MoreAppClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            adEnabled = false;
            moreAppImage.setVisibility(View.GONE);
            blastImage.setVisibility(View.VISIBLE);
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) blastImage.getBackground();
            mAnimationDrawable.start();
            Log.e("else", "else");
            blastImage.setVisibility(View.GONE);
            moreAppImage.setVisibility(View.GONE);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Moves to step 1 only after clearing the entry, so the confirmation starts from zero digits.
     */
    class PinEntered implements Runnable {
        @Override
        public void run() {
            messageText.setText(SecurityPinActivity.this.getString(R.string.reenter_password));
            setPasswordFieldNull();
            pinStep = 1;
        }
    }

    /**
     * The old PIN matched, so the screen switches to set mode at step 0 while isChangePin stays
     * true.
     */
    class PinSetupReset implements Runnable {
        @Override
        public void run() {
            titleText.setText(SecurityPinActivity.this.getString(R.string.set_pin));
            messageText.setText(SecurityPinActivity.this.getString(R.string.new_password));
            setPasswordFieldNull();
            pinStep = 0;
        }
    }

    /**
     * The old PIN was wrong; the step stays at -1, so the next four digits are checked against the
     * stored PIN again.
     */
    class ConfirmPinMismatch implements Runnable {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), getString(R.string.not_match_toast), Toast.LENGTH_SHORT).show();
            setPasswordFieldNull();
        }
    }

    /**
     * Saves firstPin, shows the toast chosen by isChangePin, resets the image and ad state, and
     * closes the screen.
     */
    class PinSaved implements Runnable {
        @Override
        public void run() {
            if (isChangePin) {
                Toast.makeText(getApplicationContext(), getString(R.string.change_pin_successfully), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.set_pin_successfully), Toast.LENGTH_SHORT).show();
            }

            // Stores firstPin, which the confirmation equalled when this was scheduled.
            SharedPrefs.save(getApplicationContext(), SharedPrefs.PIN, firstPin);

            blastImage.setVisibility(View.GONE);
            moreAppImage.setVisibility(View.GONE);
            adEnabled = true;
            finish();
        }
    }

    /**
     * The confirmation differed; the step stays at 1 and firstPin is kept, so only the
     * confirmation is retyped.
     */
    class EnterPinMismatch implements Runnable {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), getString(R.string.not_match_toast), Toast.LENGTH_SHORT).show();
            setPasswordFieldNull();
        }
    }

    /**
     * Clears the dots, display, string and digit list together so the four never disagree.
     */
    private void setPasswordFieldNull() {
        dotToggle1.setChecked(false);
        dotToggle2.setChecked(false);
        dotToggle3.setChecked(false);
        dotToggle4.setChecked(false);
        editText.setText("");
        enteredPin = "";
        enteredDigits.clear();
    }
}
