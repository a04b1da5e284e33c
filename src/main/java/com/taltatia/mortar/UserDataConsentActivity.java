/*
 * Decides whether to show a full-screen consent screen and, when it is shown, collects an age from
 * a seek bar plus, for EEA or unknown countries, a read-and-accept checkbox before storing the
 * result. RequestConsent is the static entry point: it launches the activity when the stored
 * version is below s_REQUIRED_VERSION, or when an EEA or unknown user has no stored GDPR consent;
 * otherwise it calls native OnConsentAcquired at once. An intent extra carries the EEA flag into
 * onCreate, which wires the listeners. The seek bar and checkbox listeners keep
 * m_AcceptButtonEnabled in step with CanContinueToGame. The click handler saves age-derived COPPA
 * and GDPR flags to SharedPreferences, notifies native code and finishes.
 */
package com.taltatia.mortar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UserDataConsentActivity extends Activity {
    private static final String TAG = "UserDataConsentActivity";
    /**
     * Intent extra key that carries the EEA-or-unknown flag from LaunchUserDataConsentActivity to
     * onCreate.
     */
    private static final String s_IntentEeaFlag = "isEeaOrUnknown";
    /**
     * Preference key for the consent version; SaveConsentGiven writes s_REQUIRED_VERSION here and
     * IsConsentRequired compares against it.
     */
    private static final String s_SAVE_KEY = "version";
    private static final String s_IS_GDPR_CONSENT_GIVEN_KEY = "isGdprConsentGiven";
    private static final String s_COPPA_KEY = "isCoppaRestricted";
    private static final String s_GDPR_KEY = "isGdprRestricted";
    private static final String s_PREF_TAG = "com.taltatia.mortar.UserDataConsent";
    // Saved consent with a lower version than this requires showing the dialog again.
    private static final int s_REQUIRED_VERSION = 2;
    /**
     * Holds whether CanContinueToGame was true at the last seek bar or checkbox change; the accept
     * button's touch and click handlers read it instead of checking again. It starts false, so the
     * button does nothing until the age bar moves.
     */
    private boolean m_AcceptButtonEnabled = false;

    /**
     * The empty string marks an unknown country, so an empty code counts as EEA. List.contains
     * compares exactly, so "de" does not match "DE", and null matches nothing.
     */
    private static final List<String> s_EeaCountries = Arrays.asList(""/*UNKNOWN*/, "AT", "BE", "BG", "HR","CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO", "CH");

    /**
     * When a key is unset, consent-given defaults to false and both restrictions default to true.
     * When there is no application context, all three return true, because GetPreferencesValue
     * ignores the default in that case.
     */
    public static boolean IsGdprConsentGiven() { return GetPreferencesValue(s_IS_GDPR_CONSENT_GIVEN_KEY, false); }
    public static boolean IsCoppaRestricted() { return GetPreferencesValue(s_COPPA_KEY, true); }
    public static boolean IsGdprRestricted() { return GetPreferencesValue(s_GDPR_KEY, true); }

    /**
     * Returns true only when it launched the consent activity; every path that returns false has
     * already called OnConsentAcquired. Example: "FR" with stored version 2 and consent given
     * notifies native code and returns false.
     */
    public static boolean RequestConsent(Activity activity, String countryCode)
    {
        Log.d(TAG, String.format("Checking if consent is needed for country code %s", countryCode));
        // Computed before the version check so that a screen launched because of a stale version
        // still shows the EEA checkbox to EEA users.
        boolean eeaOrUnknown = IsEeaOrUnknown(countryCode);
        // We will show the consent activity in the following cases:
        // 1. The version of the saved users' consent settings is lower than the required one.
        if (IsConsentRequired()){
            Log.d(TAG, "Consent version is lower than required, starting consent activity");
            // On this path even a non-EEA user sees the screen, but with the checkbox layout
            // hidden.
            LaunchUserDataConsentActivity(eeaOrUnknown);
            return true;
        }

        // 2. The user's country is inside the EEA pool or unknown and its' consent has not already been acquired
        //    for the current version.
        if (eeaOrUnknown) {
            Log.d(TAG, "Country code is EEA or unknown");
            if (IsGdprConsentGiven()) {
                Log.d(TAG, "Consent is already acquired, proceeding normally");
                OnConsentAcquired();
            } else {
                Log.d(TAG, "Consent is not yet acquired. Acquiring consent.");
                LaunchUserDataConsentActivity(true);
                return true;
            }
        } else {
            // 3. The user's country is known or outside EEA pool. Hence there is no need
            //    for the consent and we can continue normally.
            Log.d(TAG, "Country code is not EEA nor unknown, proceeding normally");
            OnConsentAcquired();
        }
        return false;
    }

    public static boolean IsEeaOrUnknown(String countryCode) {
        return s_EeaCountries.contains(countryCode);
    }

    private static boolean IsConsentRequired() {
        Context context = MortarApplication.getContext();

        if (context == null) {
            // If the context is null, we show the consent just to be safe.
            return true;
        }
        SharedPreferences prefs = GetPreferences(context);
        // The version is by default 0 if the preferences file doesn't exist.
        int version = prefs.getInt(s_SAVE_KEY, 0);
        return version < s_REQUIRED_VERSION;
    }

    // Notifies native code that consent has been acquired
    private static native void OnConsentAcquired();

    //region Android calls
    private void DisableAcceptButton(View layout) {
        SetAcceptButtonDrawable(layout, R.drawable.consent_dialog_button_backing_rounded_grey);
        m_AcceptButtonEnabled = false;
    }
    private void EnableAcceptButton(View layout) {
        SetAcceptButtonDrawable(layout, R.drawable.consent_dialog_button_backing_rounded);
        m_AcceptButtonEnabled = true;
    }

    private void SetupAgreeButton(View layout, boolean useGdpr) {
        Button button = layout.findViewById(R.id.button_accept);

        // Shrinks the button to 95% on press and restores it on release, only while enabled;
        // returning false lets the click listener still receive the tap.
        button.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (m_AcceptButtonEnabled) {
                        SetButtonScale(layout, 0.95f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (m_AcceptButtonEnabled) {
                        SetButtonScale(layout, 1.0f);
                    }
                    break;
            }

            return false;
        });

        button.setOnClickListener(v -> {
            if (m_AcceptButtonEnabled) {
                // Save preferences and complete.

                SaveConsentGiven(GetAgeChosen(layout), useGdpr);

                // Notify native code that consent was acquired.
                OnConsentAcquired();

                // Close the activity
                finish();
            } else {
                // Age not yet picked
                if (GetAgeChosen(layout) <= 0) {
                    PlayBounceAnimation(layout, R.id.age_picker_thumb);
                } else if (useGdpr && !IsReadCheckboxChecked(layout)) {
                    // Checkbox not checked, button not clicked, but age chosen so bounce checkbox
                    PlayBounceAnimation(layout, R.id.checkbox_read_and_accept);
                }

            }
        });
    }

    /**
     * Loads the font asset once and applies it to the title, intro, age, accept and legal texts,
     * including both shadow copies so they match their fronts.
     */
    void ApplyJetpackFont(View layout){
        int[] ids = new int[]{
                R.id.text_accept,
                R.id.text_accept_shadow,
                R.id.text_age_picker,
                R.id.text_dialog_intro,
                R.id.text_dialog_title,
                R.id.text_dialog_title_shadow,
                R.id.text_gameplay_unaffected,
                R.id.text_tos_and_pp,
                R.id.text_tos_and_pp_eu,
        };

        Typeface jp = Typeface.createFromAsset(getAssets(), "font/Jetpackia.ttf");
        for (int i = 0; i <ids.length; i++) {
            TextView text = layout.findViewById(ids[i]);
            text.setTypeface(jp);
        }
    }

    private void SetupSeekBar(View layout, boolean useGdpr) {
        // Setup seek bar
        SeekBar seekBar = layout.findViewById(R.id.age_select_bar);
        // Read once while wiring; used to scale progress onto the thumb track.
        int seekBarMax = seekBar.getMax();
        TextView ageText = layout.findViewById(R.id.text_age_picker);
        FrameLayout ageThumbContainer = layout.findViewById(R.id.age_picker_widget);
        ImageView ageBarFill = layout.findViewById(R.id.age_select_bar_fill);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 means no age has been chosen yet, so a dash is shown.
                if(progress > 0){
                    ageText.setText(Integer.toString(progress));
                } else {
                    ageText.setText("-");
                }
                final float ageThumbMax = 290;
                // The thumb travels 0 to 290 dp in proportion to progress; for example progress 50
                // of max 100 gives 145 dp, which is converted to pixels by display density below.
                float thumbPosition = ageThumbMax * ((float)progress/seekBarMax);

                // Handle age picker fill bar
                Resources r = getResources();
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbPosition, r.getDisplayMetrics());
                ViewGroup.LayoutParams params = ageBarFill.getLayoutParams();
                params.width = px;
                ageBarFill.setLayoutParams(params);

                // Handle age picker thumb
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)ageThumbContainer.getLayoutParams();
                // The same pixel value sets the fill width and the thumb's start margin, so the
                // fill always ends where the thumb begins.
                params1.setMargins(px, 0, 0, params1.bottomMargin);
                params1.setMarginStart(px);
                ageThumbContainer.setLayoutParams(params1);

                // Check if enough information to allow click.
                if (CanContinueToGame(layout, useGdpr)) {
                    EnableAcceptButton(layout);
                } else {
                    DisableAcceptButton(layout);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * Exactly one of the two legal text blocks is made visible, and LinkMovementMethod makes the
     * links in it tappable. Only the EU branch attaches the checkbox listener, so on the non-EU
     * layout the checkbox never changes the button state.
     */
    private void UpdateEuCheckboxAvailability(View layout, boolean showEuDialog) {
        if(showEuDialog) {
            // Hide the non EU legal terms and show the EU legal terms layout
            TextView nonEuText = layout.findViewById(R.id.text_tos_and_pp);
            nonEuText.setVisibility(View.GONE);

            LinearLayout t = layout.findViewById(R.id.tos_and_pp_eu_layout);
            t.setVisibility(View.VISIBLE);

            TextView text = layout.findViewById(R.id.text_tos_and_pp_eu);
            text.setMovementMethod(LinkMovementMethod.getInstance());

            // Setup checkbox callback for enabling continue button
            CheckBox checkbox = layout.findViewById(R.id.checkbox_read_and_accept);
            checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (CanContinueToGame(layout, true)) {
                    EnableAcceptButton(layout);
                } else {
                    DisableAcceptButton(layout);
                }
            });

        } else {
            // Hide the EU legal terms layout
            LinearLayout t = layout.findViewById(R.id.tos_and_pp_eu_layout);
            t.setVisibility(View.GONE);

            TextView text = layout.findViewById(R.id.text_tos_and_pp);
            text.setVisibility(View.VISIBLE);
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    //endregion

    //region Launching
    private static void LaunchUserDataConsentActivity(boolean isUserEu){
        // Without the application's context, the game's activity starts it.
        Context context = MortarApplication.getContext() != null ? MortarApplication.getContext() : MortarGameActivity.sActivity;

        Intent intent = new Intent(context, UserDataConsentActivity.class);
        // Required when starting an activity from outside of an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(s_IntentEeaFlag, isUserEu);
        context.startActivity(intent);
    }

    private static boolean GetPreferencesValue(String id, boolean defaultValue) {
        Application ctx = MortarApplication.getContext();
        // Returns true here rather than defaultValue, so a missing context reads as consent given
        // and as restricted.
        if (ctx == null) {
            return true;
        }
        SharedPreferences prefs = GetPreferences(ctx);
        return prefs.getBoolean(id, defaultValue);
    }
    //endregion

    //region Helpers
    private static boolean CanContinueToGame(View layout, boolean useGdpr) {
        // Any non-zero progress counts as an age; on the GDPR layout the checkbox must also be
        // ticked.
        boolean ageGiven = GetAgeChosen(layout) != 0;
        return  ageGiven && (useGdpr ? IsReadCheckboxChecked(layout) : true);
    }

    private void SetImmersiveMode() {
        // Immersive mode
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View myView = findViewById(R.id.background_view);
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), myView);
        if (windowInsetsController != null) {
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        }

        // Immersive mode for Android API 28+ to enable landscape cut-out resolution
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            Log.i("Setting", "Enabling display in cutouts");
        }
    }

    private void ApplyTextShadowStroke(View layout){
        // 4 dp converted to pixels; drawing the shadow copies as stroke outlines makes a thick
        // border behind the filled text drawn over them.
        final float strokeSize =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        TextView text = layout.findViewById(R.id.text_dialog_title_shadow);
        // Apply big dynamic shadowish stroke.
        text.getPaint().setStrokeWidth(strokeSize);
        text.getPaint().setStyle(Paint.Style.STROKE);

        text =layout.findViewById(R.id.text_accept_shadow);
        // Apply big dynamic shadowish stroke.
        text.getPaint().setStrokeWidth(strokeSize);
        text.getPaint().setStyle(Paint.Style.STROKE);
    }

    private static int GetAgeChosen(View layout) {
        return ((SeekBar)layout.findViewById(R.id.age_select_bar)).getProgress();
    }

    private static boolean IsReadCheckboxChecked(View layout) {
        return ((CheckBox)layout.findViewById(R.id.checkbox_read_and_accept)).isChecked();
    }

    private static void SetAcceptButtonDrawable(View layout, int drawable) {
        layout.findViewById(R.id.button_accept).setBackgroundResource(drawable);
    }

    private static void SetButtonScale(View layout, float scale) {
        View view = layout.findViewById(R.id.button_accept_layout);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    private static void SaveConsentGiven(int age, boolean gdpr) {
        Application context = MortarApplication.getContext();
        if (context == null) {
            return;
        }

        // The consent is considered COPPA restricted if the user is younger than 13 years.
        boolean isCoppaRestricted = age < 13;
        // The consent is considered GDPR restricted if the user is younger than 16 years.
        boolean isGdprRestricted = age < 16;
        SharedPreferences.Editor editor = GetPreferences(context).edit();
        // Storing the required version makes IsConsentRequired return false on later runs.
        editor.putInt(s_SAVE_KEY, s_REQUIRED_VERSION);
        editor.putBoolean(s_COPPA_KEY, isCoppaRestricted);
        editor.putBoolean(s_GDPR_KEY, isGdprRestricted);
        // The consent-given key is written only on the GDPR layout, so a non-EEA save leaves any
        // earlier value as it was.
        if(gdpr) {
            editor.putBoolean(s_IS_GDPR_CONSENT_GIVEN_KEY, true);
        }

        // Complete save and exit.
        editor.commit();
    }
    //endregion

    //region Activity Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetImmersiveMode();
        Intent intent = getIntent();
        // Defaults to false, the non-EEA layout, when the extra is missing.
        boolean isEeaOrUnknown = intent.getBooleanExtra(s_IntentEeaFlag, false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View cliView = inflater.inflate(R.layout.consent_dialog, null);

        // The listeners are wired before setContentView; each one captures cliView and looks up
        // its child views there.
        SetupAgreeButton(cliView, isEeaOrUnknown);
        SetupSeekBar(cliView, isEeaOrUnknown);
        UpdateEuCheckboxAvailability(cliView, isEeaOrUnknown);

        ApplyTextShadowStroke(cliView);

        Locale locale = GetCurrentLocale();
        // A Turkish locale keeps the default typeface; every other language gets the custom font.
        if(!locale.getLanguage().equals("tr")) {
            ApplyJetpackFont(cliView);
        }

        setContentView(cliView);
    }

    // Ensure that we do not get back button press.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without saving or calling OnConsentAcquired; returning true
        // consumes every key, not only back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
    //endregion

    //region Preferences and locale
    private static SharedPreferences GetPreferences(Context context) {
        return context.getSharedPreferences(s_PREF_TAG, Context.MODE_PRIVATE);
    }

    private Locale GetCurrentLocale(){
        // Uses the first locale in the configuration's locale list.
        return this.getResources().getConfiguration().getLocales().get(0);
    }

    //region Animations
    // Play a quick bounce wobble animation.
    private void PlayBounceAnimation(View layout, int id) {
        // Grows the view to 120% over 200 ms with deceleration, then shrinks it back to 100% over
        // 200 ms with acceleration, for 400 ms in total.
        final float bounceSize = 1.2f;
        final int edgeDuration = 200;
        final View theView = layout.findViewById(id);
        ObjectAnimator bigX = ObjectAnimator.ofFloat(theView, "scaleX", bounceSize);
        ObjectAnimator bigY = ObjectAnimator.ofFloat(theView, "scaleY", bounceSize);
        bigX.setDuration(edgeDuration);
        bigY.setDuration(edgeDuration);
        bigX.setInterpolator(new DecelerateInterpolator());
        bigY.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator smallX = ObjectAnimator.ofFloat(theView, "scaleX", 1);
        ObjectAnimator smallY = ObjectAnimator.ofFloat(theView, "scaleY", 1);
        smallX.setDuration(edgeDuration);
        smallY.setDuration(edgeDuration);
        smallX.setInterpolator(new AccelerateInterpolator());
        smallY.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // The with calls tie each Y animator to its X animator, and playSequentially starts the
        // shrink only after the grow ends, so both axes move together.
        animatorSet.play(bigX).with(bigY);
        animatorSet.play(smallX).with(smallY);

        animatorSet.playSequentially(bigX, smallX);
        animatorSet.start();
    }
    //endregion
    //endregion
}
