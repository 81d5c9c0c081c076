/*
 * Abstract base for the start screen (sign-in and sign-up). It inflates the layout, stores its
 * views in protected fields for subclasses, and reads the configuration to see which social
 * sign-in providers have IDs. If any provider is configured, it inflates the social stub and then
 * the web view stub, and calls the ssiInflated hook when they are ready. While the activity is
 * resumed, a global layout listener on the parent compares the visible window frame with the root
 * height to detect the soft keyboard. It then pads the input holder so the fields stay above the
 * keyboard.
 */
package com.tallavik.android.ui.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseTFALoginActivity;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.utils.LoginUtils;
import com.tallavik.android.ui.utils.UiUtils;

public abstract class CuxV4StartActivity extends BaseTFALoginActivity {
    private final static String TAG = "CuxStartActivity";
    protected AppCompatTextView forgetPass, pageTitle,
            termsOfConditionOutside, continueAsGuest, forgetPassInstructions;
    protected View editTextHolder, forgetPassHolder, bottomElement, buttonHolder, passwordHolder, razerIdHolder, parent, passwordError;
    protected ImageButton twitch, qqLoginButton, googleLoginButton, facebookLoginButton, wechatLoginButton;
    protected WebView webView;
    protected ImageView appLogo , razerIdCheck;
    protected ViewGroup customAnimationHolder;
    protected CuxV2AccentedButton actual_signup_signin, gotoSigninOrSignupText, signUp, ssiSignup, signIn;
    protected TextInputLayout textInputLayoutEmail, textInputLayoutPassword, textInputLayoutRazerId;
    protected ProgressBar razerIdProgress;
    protected AppCompatEditText password, email, razerId;
    protected boolean hasError = false;
    protected AppCompatTextView termsOfCondition;
    /**
     * Each flag is set in onCreate and is true only when the matching configuration ID is
     * non-empty. hasSSI combines them.
     */
    boolean hasQQ, hasTwitch, hasFacebook, hasGoogle, hasWechat;
    protected ToggleButton togglePassword;
    protected AppCompatTextView appTitle;
    protected AppCompatCheckBox newsletter;
    volatile boolean acceptChange = true;
    private ViewStub webViewStub;

    /**
     * If inflation throws, the activity finishes and shows a retry toast, and none of the fields
     * below are assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflation fails, the activity finishes and asks the user to retry later. The lookups
        // below are then skipped.
        try {
            setContentView(R.layout.cux_v4_activity_start);
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
            finish();
            Toast.makeText(this, R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_LONG).show();
            return;
        }
        mStrengthMeterTv = findViewById(R.id.mStrengthMeterTv);
        forgetPassInstructions = findViewById(R.id.forgetPassInstructions);
        webViewStub = findViewById(R.id.webViewStub);
        customAnimationHolder = findViewById(R.id.customAnimationHolder);
        passwordMeter = findViewById(R.id.meter);
        signUp = findViewById(R.id.signUp);
        ssiSignup = findViewById(R.id.ssiSignup);
        bottomElement = findViewById(R.id.bottomElement);
        passwordError = findViewById(R.id.passwordError);
        hasQQ = !TextUtils.isEmpty(ConfigurationHelper.getInstance(this).getString("KEY_STRING_QQ_ID"));
        hasTwitch = !TextUtils.isEmpty(ConfigurationHelper.getInstance(this).getString("KEY_STRING_TWITCH_ID"));
        hasFacebook = !TextUtils.isEmpty(ConfigurationHelper.getInstance(this).getString("KEY_STRING_FACEBOOK_ID"));
        hasGoogle = !TextUtils.isEmpty(ConfigurationHelper.getInstance(this).getString("KEY_STRING_GOOGLE_ID"));
        hasWechat = !TextUtils.isEmpty(ConfigurationHelper.getInstance(this).getString("KEY_STRING_WECHAT_ID"));
        actual_signup_signin = findViewById(R.id.actual_signup_signin);
        gotoSigninOrSignupText = findViewById(R.id.gotoSigninOrSignup);
        razerIdCheck = findViewById(R.id.razerIdCheck);
        razerIdProgress = findViewById(R.id.razerIdProgress);
        pageTitle = findViewById(R.id.pageTitle);
        // The title is looked up with a null check, so a layout without it still works.
        if (pageTitle != null)
            pageTitle.setAllCaps(true);
        forgetPass = findViewById(R.id.forgetPass);
        webView = findViewById(R.id.webView);

        // The social block runs only when at least one provider ID is configured. Inflating
        // ssiStub calls its listener, which stores the provider buttons, sets up the terms link
        // and then inflates the web view stub. That stub's listener hides the web view and calls
        // ssiInflated.
        if (hasSSI()) {
            ViewStub stub = findViewById(R.id.ssiStub);
            stub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    qqLoginButton = inflated.findViewById(R.id.qq);
                    googleLoginButton = inflated.findViewById(R.id.login_google);
                    facebookLoginButton = inflated.findViewById(R.id.login_facebook);
                    twitch = inflated.findViewById(R.id.twitch);
                    termsOfCondition = inflated.findViewById(R.id.termsOfCondition);
                    wechatLoginButton = inflated.findViewById(R.id.wechat);

                    LoginUtils.setUpTermsAndCondition(CuxV4StartActivity.this, termsOfCondition, "#44d62c");

                    try {
                        webViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                            @Override
                            public void onInflate(ViewStub stub, View inflated) {
                                webView = inflated.findViewById(R.id.webView);
                                webView.setVisibility(View.GONE);
                                ssiInflated();
                            }
                        });
                        webViewStub.inflate();
                    } catch (Exception ex) {
                        Log.e(TAG, Log.getStackTraceString(ex));
                        ssiInflated();
                        Log.e("exceptionCaught", "exception:" + ex.getMessage());
                    }
                }
            });
            stub.inflate();
            // When social sign-in is present, the social sign-up button replaces the plain one.
            ssiSignup.setVisibility(View.VISIBLE);
            signUp.setVisibility(View.GONE);
        }

        termsOfConditionOutside = findViewById(R.id.termsOfConditionOutside);
        editTextHolder = findViewById(R.id.editTextHolder);
        razerId = findViewById(R.id.razerId);
        passwordHolder = findViewById(R.id.passwordHolder);
        razerIdHolder = findViewById(R.id.razerIdHolder);
        password = findViewById(R.id.password);
        textInputLayoutEmail = findViewById(R.id.textInputLayoutEmail);
        textInputLayoutPassword = findViewById(R.id.textInputLayoutPassword);
        textInputLayoutRazerId = findViewById(R.id.textInputLayoutRazerid);
        // Turning error display on here lets later error messages on the ID field be shown.
        textInputLayoutRazerId.setErrorEnabled(true);
        togglePassword = findViewById(R.id.showPassword);
        email = findViewById(R.id.email);
        newsletter = findViewById(R.id.newsletter);
        // The newsletter checkbox tint follows its state: accent colour when checked, white when
        // unchecked.
        newsletter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.accent)));
                } else {
                    buttonView.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
                }
            }
        });
        buttonHolder = findViewById(R.id.buttonHolder);
        appTitle = findViewById(R.id.appTitle);
        appLogo = findViewById(R.id.appLogo);
        signIn = findViewById(R.id.signIn);
        continueAsGuest = findViewById(R.id.continueAsGuest);
        forgetPassHolder = findViewById(R.id.forgetPassholder);

        LoginUtils.setupShowHidePassword(password, togglePassword);

        LoginUtils.setUpTermsAndCondition(this, termsOfConditionOutside, "#44d62c");

        LoginUtils.setupContinueAsGuest(continueAsGuest);
        parent = findViewById(R.id.parent);
    }

    /**
     * Largest keyboard height seen so far. The layout listener only ever raises it.
     */
    private int keyboardHeight = 0;
    private Handler secondOpen = new Handler();
    private Runnable secondOpenRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * The keyboard listener is removed while paused and added again on resume, so it runs only
     * while the screen is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        detachLayoutListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachLayoutListener();
    }

        @Override
        protected void onDestroy() {
            super.onDestroy();

        }

    /**
     * True when any one of the five provider IDs is configured.
     */
    public boolean hasSSI() {
        return hasQQ || hasTwitch || hasGoogle || hasFacebook || hasWechat;
    }

    /**
     * Keyboard height is the root height minus the visible frame's bottom. On a root 2000 px tall
     * with r.bottom at 1200, the height is 800, which is over 300 (15%), so padding is applied.
     * With r.bottom at 1950 the height is only 50, so the padding is reset to 0.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            parent.getWindowVisibleDisplayFrame(r);

            int screenHeight = parent.getRootView().getHeight();
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height
                if (keypadHeight > keyboardHeight) {
                    keyboardHeight = keypadHeight;
                }

                // With the ID field visible, the padding is 90dp when the manufacturer matches
                // "razer" (ignoring case), 0 when the root is 1280 px tall or less, and 60dp
                // otherwise. With the ID field hidden, it is 100dp.
                int padding;
                if (razerId.getVisibility() == View.VISIBLE) {
                    if (Build.MANUFACTURER.compareToIgnoreCase("razer") == 0)
                        padding = UiUtils.dpToPixel(90);
                    else if (screenHeight <= 1280)
                        padding = UiUtils.dpToPixel(0);
                    else
                        padding = UiUtils.dpToPixel(60);
                }
                else
                    padding = UiUtils.dpToPixel(100);

                editTextHolder.setPadding(0, 0, 0, padding);
            } else {
                editTextHolder.setPadding(0, 0, 0, 0);
            }
        }
    };

    /**
     * Empty hook that subclasses override. It runs once the social views are inflated, whether or
     * not the web view inflated.
     */
    public void ssiInflated() {}

    /**
     * Tracks whether the layout listener is registered, so repeated attach calls do not add it
     * twice.
     */
    private boolean hasKeyboardLayoutListener = false;

    protected void attachLayoutListener() {
        if (hasKeyboardLayoutListener)
            return;
        hasKeyboardLayoutListener = true;
        parent.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Always clears the flag and removes the listener, so the next attachLayoutListener registers
     * it again.
     */
    protected void detachLayoutListener() {
        hasKeyboardLayoutListener = false;
        parent.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Moves focus to the parent view in touch mode, taking it away from the text fields.
     */
    protected void loseEditTextFocus() {
        parent.requestFocusFromTouch();
    }
}
