/*
 * Collects a two-factor code in a row of one-character input boxes and hands it back to the caller
 * as the activity result. After onCreate wires the boxes and buttons, the presenter drives the
 * screen through the OTPView callbacks: initialized picks the method (authenticator, SMS or email)
 * and removes the touch-blocking cover, backupAuth, backupSMS and magicCodeRecoveryMode switch to
 * another method, and otpSuccess finishes with the code. getCode joins the visible boxes, and Next
 * is enabled only once that string reaches six characters. SMS resends are throttled to one per 60
 * seconds through lastResendRequest, and setupView shows six boxes, or every box for backup codes.
 */
package com.tallavik.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.presenter.OOBEPresenter;
import com.tallavik.android.auth.presenter.OtpPresenter;
import com.tallavik.android.auth.view.OTPView;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.models.RequireTFA;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.dialogs.BackupCodeFragment;
import com.tallavik.android.ui.dialogs.TwoFactorInputDialog;
import com.tallavik.android.ui.dialogs.TwoFactorRecoveryDialog;
import com.tallavik.android.ui.fragment.FragmentConfirmDialog;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.PastableAppCompatEditText;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a relatively simplified OTP entry activity, which
 * will open and execute the specified two step process,
 * take the OTP as an input and call OTP APIs
 */
public class OtpActivity extends BgCustomizableActivity implements TwoFactorRecoveryDialog.RecoveryResultListener, PastableAppCompatEditText.PasteListener, BackupCodeFragment.OnBackupCodeListener, OTPView {

    /**
     * Extra keys written by createAuthenticatorUi.
     */
    protected static String KEY_DATA = "KEY_DATA";
    protected static String KEY_LINK_KEY = "linkkey";
    protected static String KEY_EXCEPTION_DATA = "KEY_EXCEPTION_DATA";
    /**
     * onActivityResult finishes with RESULT_OK for any result carrying this request code, whatever
     * its resultCode.
     */
    protected static final int REQUEST_CODE_CONTACT_PERMISSION_SIGNIN = 100;

    /**
     * Set by resendSMSSuccessFul, and by backupSMS only while still null. A non-null value tells
     * the recovery dialog that an SMS backup exists.
     */
    protected String transactionId;
    /**
     * Assigned only by backupAuth, which keeps the first id it receives.
     */
    protected String authId;
    protected String phone;
    protected String email;
    /**
     * Passed unchanged to every recovery dialog factory.
     */
    protected int remainingCodes;
    BackupCodeFragment backupCodeFragment;
    /**
     * Wall-clock millis of the last code send, used by resendOrWarnUser for its 60-second window.
     * The starting value 0 puts the window long in the past, so the first request goes through.
     */
    long lastResendRequest = 0;
    long dialogShown;
    /**
     * While true, afterTextChanged returns at once, so filling boxes during a paste doesn't move
     * focus box by box. onPaste sets it and clears it 200 ms later.
     */
    private static boolean ignoreChanges;

    CuxV2AccentedButton next;
    CuxV2AccentedButton chooseAdifferentMethod;

    /**
     * One box per child of tfaInputHolder, in layout order. The array index is also the index
     * given to each box's CustomTextWatcher.
     */
    private PastableAppCompatEditText[] codes;
    private View cover;
    private ViewGroup tfaInputHolder;

    private FragmentConfirmDialog mconfirmDialog;
    private AppCompatTextView instructions;

    private AppCompatCheckBox dontask;

    private Handler totpHandler = new Handler(Looper.getMainLooper());
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only to clear ignoreChanges 200 ms after a paste.
     */
    private Handler acceptChangesHandler = new Handler();

    /**
     * Current method. Methods that call type.equals expect initialized or a backup callback to
     * have set it already.
     */
    private TwoFactorInputDialog.TYPE type;
    private TwoFactorInputDialog.TYPE initialType;
    private Requires2FaException mException;

    /**
     * Backup availability flags and ids passed to the recovery dialog factories.
     */
    private boolean hasBackupAuth = false;
    private String backupAuthID = null;

    private boolean hasBackupSMS = false;
    private String backupPhoneID = null;

    /**
     * Both are captured from the first box on the first setupView call and never recomputed, so
     * repeated mode switches don't shrink the padding again and again.
     */
    private Integer adjustedPadding = null;
    private Integer initialPadding = null;

    private boolean fromBackupCode = false;

    /**
     * Builds the launch intent. The cast throws ClassCastException unless the exception's runtime
     * class implements Parcelable.
     */
    public static Intent createAuthenticatorUi(Context context, RequireTFA requireTFA, String linkKey, Requires2FaException exception) {
        Intent i = new Intent(context, OtpActivity.class);
        i.putExtra(KEY_DATA, requireTFA);
        i.putExtra(KEY_LINK_KEY, linkKey);
        i.putExtra(KEY_EXCEPTION_DATA, (Parcelable) exception);
        return i;
    }

    private OtpPresenter otpPresenter;

    /**
     * Wraps the single presenter. onCreate assigns it before calling super.onCreate, so the array
     * holds a non-null presenter even if it is requested during the base setup.
     */
    @Override
    public OOBEPresenter[] getPresenters() {
        return new OOBEPresenter[]{
            this.otpPresenter
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so that getPresenters already returns this presenter at
        // that point.
        this.otpPresenter = new OtpPresenter(this, this);
        super.onCreate(savedInstanceState);

        // Without a login the activity finishes as canceled before inflating its layout. The
        // return keeps the findViewById calls below from running on an empty view.
        if (!CertAuthenticationModel.getInstance().isLoggedIn()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.cux_v2_activity_tfainput);
        Toolbar tb = findViewById(R.id.toolbar);
        if (tb != null) {
            setSupportActionBar(tb);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        dontask = findViewById(R.id.dontask);
        // Tints the checkbox with the accent color when checked and a muted text color when
        // unchecked.
        dontask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.accent)));
                } else {
                    buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.cux_v7_light_text_color_dark)));
                }
            }
        });

        // Start the cover screen. The cover
        // will go away when we've settled on the
        // User TFA method
        cover = findViewById(R.id.cover);
        cover.setVisibility(View.VISIBLE);
        // Returning true consumes every touch, so the boxes under the cover can't be used while it
        // is visible.
        cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return true;
            }
        });
        instructions = findViewById(R.id.instructions);
        tfaInputHolder = findViewById(R.id.tfaInputHolder);
        int ninputs = tfaInputHolder.getChildCount();
        codes = new PastableAppCompatEditText[ninputs];

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Height-to-width ratio of the display. For 1080x1920 it is about 1.78, so box heights
        // stay as laid out. For 1200x1920 it is 1.6, below 1.7, so each box gets the
        // wide_screen_item_min_height dimension.
        float ratio = ((float) point.y) / point.x;
        boolean isVeryTall = ratio < 1.7f;

        for (int i = 0; i < ninputs; i++) {
            codes[i] = (PastableAppCompatEditText) tfaInputHolder.getChildAt(i);
            codes[i].index = i;
            codes[i].setFocusableInTouchMode(true);
            codes[i].addTextChangedListener(new CustomTextWatcher(i));
            codes[i].setPasteListener(this);
            // Returning false leaves each key event to the box's default handling.
            codes[i].setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(final View view, final int i, final KeyEvent keyEvent) {
                    System.out.print("");
                    return false;
                }
            });

            if (isVeryTall) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) codes[i].getLayoutParams();
                params.height = (int) getResources().getDimension(R.dimen.wide_screen_item_min_height);
                codes[i].setLayoutParams(params);
            }
        }

        // Stays empty until initialized or nothing supplies a phone entry, so SMS texts show an
        // empty target until then.
        phone = "";
        resend = findViewById(R.id.resendCode);
        resendProgress = findViewById(R.id.resendProgress);

        String t = getString(R.string.cux_v2_resend_code);
        SpannableString spanString = new SpannableString(t);
        UnderlineSpan span = new UnderlineSpan();
        // Underlines the whole resend label.
        spanString.setSpan(span, 0, t.length(), 0);
        resend.setText(spanString);

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Ignores clicks while the link is hidden by resendShowProgress.
                if (view.getVisibility() != View.VISIBLE) {
                    return;
                }

                closeKeyboard();
                resendOrWarnUser();
            }
        });

        next = findViewById(R.id.next);
        next.whiteProgress();
        // Stays disabled until checkLength sees at least six characters.
        next.setEnabled(false);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                sendPin();
            }
        });

        chooseAdifferentMethod = findViewById(R.id.chooseAdifferentMethod);
        chooseAdifferentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                TwoFactorRecoveryDialog d;
                // Picks the dialog factory from the current method. EMAIL hides this button in
                // initialized, so the final branch is mainly reached in BACKUP mode.
                if (type.equals(TwoFactorInputDialog.TYPE.PHONE)) {
                    // If we have non-null authID, a backup auth token
                    // is available. If we have a transactionId value, a backupSMS is available
                    d = TwoFactorRecoveryDialog.createDialogForSMS(transactionId, phone, email, remainingCodes, authId != null || hasBackupAuth, backupAuthID);
                } else if (type.equals(TwoFactorInputDialog.TYPE.AUTHENTICATOR)) {
                    // An SMS backup counts as available if the flag is set or an SMS transaction
                    // id is already known.
                    d = TwoFactorRecoveryDialog.createDialogForAuthenticator(authId, email, remainingCodes, hasBackupSMS || transactionId != null, backupPhoneID);
                } else {
                    d = TwoFactorRecoveryDialog.createDialogForBackup(authId, transactionId, email, phone, remainingCodes, backupPhoneID, backupAuthID);
                }
                // The dialog reports its choice back through the RecoveryResultListener methods
                // this activity implements.
                d.setmRecoveryResultListener(OtpActivity.this);
                d.show(getFragmentManager(), "recover");
            }
        });
        setLoginRequired(false);
        showBackButton();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The Up arrow finishes without setting a result, so the caller receives the Android
        // default, RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public synchronized void hideProgress() {
        super.hideProgress();
    }

    private void sendPin() {
        // Sends whatever the visible boxes hold, joined in order.
        otpPresenter.sendPin(this.getCode());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTACT_PERMISSION_SIGNIN) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void noNetworkRetry(final int actionId) {
        // The persistent snackbar's retry hands the same actionId back to the presenter.
        UiUtils.createNoNetworkSnackbarPersistentWithRetry(this, findViewById(android.R.id.content), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                otpPresenter.retryLastAction(actionId);
            }
        }).show();
    }

    @Override
    public void noNetwork() {
        UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    /**
     * The session is no longer valid: as without a login, the caller gets RESULT_CANCELED.
     */
    @Override
    public void unauthorized() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void resendShowProgress() {
        resendProgress.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the link's space in the layout while the spinner shows. The click guard
        // in onCreate then ignores taps on it.
        resend.setVisibility(View.INVISIBLE);
    }

    @Override
    public void resendHideProgress() {
        resendProgress.setVisibility(View.GONE);
        resend.setVisibility(View.VISIBLE);
    }

    @Override
    public void resendSuccess(boolean showDiag) {
        if (showDiag){
            // Each period in the resource text becomes a colon, a newline, the masked email or
            // phone for the current method, and blank lines.
            String message = getString(R.string.cux_v3_a_new_code_has_been_sent).replace(".", ":\n" + (type.equals(TwoFactorInputDialog.TYPE.EMAIL) ? email : phone) + "\n\n\n");
            if(type.equals(TwoFactorInputDialog.TYPE.EMAIL))
                message = message.replace("2", "3");
            FragmentConfirmDialog builder =
                    new FragmentConfirmDialog.Builder(this)
                            .setTitle(getString(type.equals(TwoFactorInputDialog.TYPE.EMAIL)? R.string.profile_verification_email_sent : R.string.cux_v3_sms_sent))
                            .setMessage(message)
                            .setTitleGravity(Gravity.CENTER)
                            .setMessageGravity(Gravity.LEFT)
                            .build();

            builder.show(getFragmentManager(), "werwe");
        }

        resend.setEnabled(true);
        resend.setVisibility(View.VISIBLE);
        resendProgress.setVisibility(View.GONE);
        // Restarts the 60-second resend window from this successful send.
        lastResendRequest = System.currentTimeMillis();
    }

    @Override
    public void limitExeception(int remainingSec) {
        // Back-dates the last request so the window ends remainingSec from now. For remainingSec
        // 45 the timestamp lands 15,000 ms ago, and resendOrWarnUser then computes (60000 - 15000)
        // / 1000 = 45 and shows the plural toast. For EMAIL, resendOrWarnUser skips the wait and
        // requests a code right away.
        lastResendRequest = System.currentTimeMillis() - ((60-remainingSec) * 1000);
        resend.setEnabled(true);
        resend.setVisibility(View.VISIBLE);
        resendProgress.setVisibility(View.GONE);

        resendOrWarnUser();
    }

    public void showProgress() {
        showProgress(R.string.cux_generic_label_please_wait, R.string.com_facebook_loading, false);
    }

    @Override
    public void initializing() {
        System.out.print("");
    }

    @Override
    public void initialized(List<JSONObject> objectTypes) {

        // Compute our 2FA options and
        // default selection
        for (JSONObject o : objectTypes) {
            try {
                // A missing "type" or "name" throws JSONException, which the catch below logs so
                // the loop moves on to the next entry.
                String _type = o.getString("type");
                if (_type.equalsIgnoreCase("authenticator")) {
                    if (o.has("primary") && o.get("primary").toString().equalsIgnoreCase("1")) {
                        type = TwoFactorInputDialog.TYPE.AUTHENTICATOR;
                    }
                    continue;
                }

                if (_type.equalsIgnoreCase("email")) {
                    if (o.has("primary") && o.get("primary").toString().equalsIgnoreCase("1")) {
                        type = TwoFactorInputDialog.TYPE.EMAIL;
                    }
                    email = o.getString("name");
                    // keep only the last characters of the domain visible
                    int tailStart = Math.max(email.lastIndexOf(".") - 3, email.indexOf("@") + 1);
                    email = email.substring(0,1) + "********@******" + email.substring(tailStart, email.length());
                    continue;
                }

                if (_type.equalsIgnoreCase("phone")) {
                    if (o.has("primary") && o.get("primary").toString().equalsIgnoreCase("1")) {
                        type = TwoFactorInputDialog.TYPE.PHONE;
                    }
                    phone = o.getString("name");
                    // Keeps the last four characters, so "5551234567" becomes "*******4567". The
                    // value must have at least four characters for substring to succeed.
                    phone = "*******" + phone.substring(phone.length() - 4, phone.length());
                    continue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Sets the instruction text and the presenter mode for the chosen method. Only the PHONE
        // branch starts the resend window at this moment.
        if (type.equals(TwoFactorInputDialog.TYPE.AUTHENTICATOR)) {
            instructions.setText(R.string.cux_tfa_enter_the_code_generated_by_your_mobile_authenticator);
            otpPresenter.setAuthenticatortype();
        } else if (type.equals(TwoFactorInputDialog.TYPE.PHONE)) {
            instructions.setText(getString(R.string.cux_tfa_code_sent_to, phone));
            otpPresenter.setSmsType();
            lastResendRequest = System.currentTimeMillis();
            resend.setVisibility(View.VISIBLE);
        } else if (type.equals(TwoFactorInputDialog.TYPE.EMAIL)) {
            instructions.setText(getString(R.string.profile_verification_email_sent)+" :" + email);
            resend.setVisibility(View.VISIBLE);
            // Email hides the switch-method button, and so does having only one method below.
            chooseAdifferentMethod.setVisibility(View.GONE);
            otpPresenter.setEmailType();
        }

        if (objectTypes.size() == 1) {
            chooseAdifferentMethod.setVisibility(View.GONE);
        }

        // show the UI now
        cover.setVisibility(View.GONE);
    }

    @Override
    public void otpSuccess(String otp) {
        Intent data = new Intent();
        // The caller reads the verified code from the "otp" extra.
        data.putExtra("otp", otp);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onTFAFailedInvalidCode() {
        // Clears the progress shown for sendPin before showing the invalid-code alert.
        hideProgress();

        String message  = this.getString(com.tallavik.android.ui.R.string.cux_v7_you_have_entered_an_invalid_code);
        FragmentConfirmDialog builder =
                new FragmentConfirmDialog.Builder(this)
                        .setTitle(getString(com.tallavik.android.ui.R.string.cux_v7_authentication_alert))
                        .setMessage(message)
                        .setTitleGravity(Gravity.CENTER)
                        .setMessageGravity(Gravity.LEFT)
                        .build();

        builder.show(this.getFragmentManager(), "232");

    }


    public void generalError(String message) {
    }



    private void cleanupTotpHandler() {
        // Drops any pending run of closeGenerateBackupCode so it can't fire after the activity is
        // destroyed.
        totpHandler.removeCallbacks(closeGenerateBackupCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // If we were showing the dialog to show recovery code,
        // mark back to success
        if (mconfirmDialog != null && mconfirmDialog.isVisible()){
            setResult(RESULT_OK);
            finish();
        }

        cleanupTotpHandler();
    }

    @Override
    public void resendSMSSuccessFul(final String ptransactionId) {
        // Overwrites unconditionally, unlike backupSMS, which keeps an existing id.
        transactionId = ptransactionId;
    }


    @Override
    public void onDialogDismised() {

    }

    @Override
    public void magicCodeRecoveryMode() {
        // Backup codes use every box. setupView reads the new type, so it must be assigned first.
        type = TwoFactorInputDialog.TYPE.BACKUP;
        instructions.setText(R.string.cux_tfa_enter_a_backup_code_generated);
        setupView();

        InputFilter[] l = new InputFilter[]{new InputFilter.LengthFilter(8)};
        // We dont allow resend for SMS or Email in this flow (when user request e.g. recovery code),
        // so we set visible to gone
        resend.setVisibility(View.GONE);
    }

    @Override
    public void backupAuth(String id) {
        // hide resend when doing target action
        instructions.setText(R.string.cux_tfa_enter_the_code_generated_by_your_mobile_authenticator);
        resend.setVisibility(View.GONE);

        // Keeps an id learned earlier in preference to the one from the recovery dialog.
        if (this.authId == null){
            this.authId = id;
        }
        type = TwoFactorInputDialog.TYPE.AUTHENTICATOR;
        setupView();
    }

    @Override
    public void backupSMS(String id) {
        instructions.setText(String.format(getString(R.string.cux_tfa_code_sent_to), phone));
        resend.setVisibility(View.VISIBLE);
        // remember the transactionId
        if (this.transactionId == null) {
            this.transactionId = id;
        }

        // Runs before type becomes PHONE, so the throttle check sees the previous method: coming
        // from EMAIL, the code is requested immediately whatever the window says.
        resendOrWarnUser();
        type = TwoFactorInputDialog.TYPE.PHONE;
        setupView();
    }

    @Override
    public void emailRecoverySent() {

    }

    private void resendOrWarnUser() {
        // Seconds left in the 60-second window, truncated. At 15,500 ms since the last request,
        // (60000 - 15500) / 1000 = 44, so the plural toast shows. At 59,500 ms the result is 0, so
        // a new code is requested.
        int remainingSecond = (int) ((60000L - (System.currentTimeMillis() - lastResendRequest)) / 1000L);
        if (remainingSecond > 0 && !type.equals(TwoFactorInputDialog.TYPE.EMAIL)) {
            if (remainingSecond == 1) {
                Toast.makeText(this, getString(R.string.cux_you_may_request_a_new_code_after_singular, "" + remainingSecond), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.cux_you_may_request_a_new_code_after_plural, "" + remainingSecond), Toast.LENGTH_SHORT).show();
            }
        } else {
            otpPresenter.requestForOtpCode(true);
        }
    }

    @Override
    public void onDeletePressAndEmpty(final int index) {
        try {
            if (TextUtils.isEmpty(codes[index - 1].getText().toString())) {
                codes[index -1].requestFocus();
                codes[index -1].requestFocusFromTouch();
                codes[index -1].setSelection(1);
            } else {
                codes[index -1].setText("");
                codes[index -1].requestFocus();
                codes[index -1].requestFocusFromTouch();
                codes[index -1].setSelection(1);
            }
            System.out.print("");
        } catch (Exception e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
    }

    @Override
    public void onPaste(final String code) {
        StringBuffer buffer = new StringBuffer();
        // Keeps only the digits, so "12-34 56" becomes "123456".
        for (int i = 0; i < code.length(); i++) {
            if (TextUtils.isDigitsOnly(code.charAt(i) + "")) {
                buffer.append(code.charAt(i));
            }
        }
        String normalisedCode = buffer.toString();
        int size = tfaInputHolder.getChildCount();
        ignoreChanges = true;
        // Puts one digit in each visible box in order. When the digits run out, charAt throws and
        // the loop breaks, leaving later boxes as they were. Hidden boxes sit only after index 5,
        // so the visible ones form a prefix and digit i lands in box i.
        for (int i = 0; i < size; i++) {
            try {
                if (codes[i].getVisibility() == View.VISIBLE) {
                    codes[i].setText(normalisedCode.charAt(i) + "");
                    codes[i].requestFocusFromTouch();
                    codes[i].requestFocus();
                    codes[i].setSelection(1);
                }
            } catch (Exception e) {
                Log.e("exceptionCaught", "exception:" + e.getMessage());
                break;
            }
        }

        // Re-enables focus advancing only after the watcher callbacks from the setText calls have
        // run.
        acceptChangesHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreChanges = false;
            }
        }, 200);

        // The watchers returned early during the paste, so the Next state is refreshed here.
        checkLength();
    }

    /**
     * Each box has its own watcher, which records the box's position in codes.
     */
    private class CustomTextWatcher implements TextWatcher {
        private int mIndex;

        public CustomTextWatcher(int index) {
            mIndex = index;
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
            System.out.print("");
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        /**
         * Moves the focus to the next input once a digit has been entered.
         */
        @Override
        public void afterTextChanged(final Editable editable) {

            // Skips focus moves while onPaste is filling boxes.
            if (ignoreChanges) {
                return;
            }

            if (!TextUtils.isEmpty(editable.toString())) {
                try {
                    // On the last box, mIndex + 1 is past the end, and the caught exception leaves
                    // focus where it is.
                    codes[mIndex + 1].requestFocus();
                    if (TextUtils.isEmpty(codes[mIndex + 1].getText())) {
                        // An empty next box gets a plain caret. An occupied one has its single
                        // character selected so typing replaces it.
                        codes[mIndex + 1].setSelection(0);
                    } else {
                        codes[mIndex + 1].setSelection(0, 1);
                    }
                } catch (Exception e) {
                    // nothing to see here!
                }
            }

            // Also runs after a box is cleared, so deleting a digit disables Next again.
            checkLength();
        }
    }

    private void checkLength() {
        // Needs at least six characters from the visible boxes. In BACKUP mode, where more boxes
        // show, six still enable the button.
        next.setEnabled(getCode().length() > 5);
    }

    private void setupView() {
        // Padding is read from the first box only and applied to every box.
        int paddingTop = codes[0].getPaddingTop();

        if (initialPadding == null) {
            initialPadding = paddingTop;
        }

        if (adjustedPadding == null) {
            // The reduced padding is 70% of the original, truncated: 20 px becomes 14.
            adjustedPadding = (int) (paddingTop * 0.7f);
        }

        // BACKUP shows every box with the reduced padding. Any other method restores the original
        // padding and shows only the first six boxes.
        if (type.equals(TwoFactorInputDialog.TYPE.BACKUP)) {
            for (int i = 0; i < codes.length; i++) {
                codes[i].setVisibility(View.VISIBLE);
                codes[i].setPaddingRelative(0, adjustedPadding, 0, adjustedPadding);
                if (i < 6 || !type.equals(TwoFactorInputDialog.TYPE.BACKUP)) {
                    codes[i].setVisibility(View.VISIBLE);
                }
            }
        } else {
            for (int i = 0; i < codes.length; i++) {
                codes[i].setPaddingRelative(0, initialPadding, 0, initialPadding);
                if (i < 6) {
                    codes[i].setVisibility(View.VISIBLE);
                } else {
                    // GONE boxes are skipped by getCode and onPaste, so text left in them no
                    // longer counts.
                    codes[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        for (int i = 0; i < codes.length; i++) {
            // Hides the keyboard using each box's window token.
            imm.hideSoftInputFromWindow(codes[i].getWindowToken(), 0);
        }
    }

    private AppCompatTextView resend;
    private View resendProgress;

    /**
     * The activity's own type field uses TwoFactorInputDialog.TYPE, not this enum.
     */
    public enum TYPE {PHONE, AUTHENTICATOR}

    public String getCode() {
        StringBuffer code = new StringBuffer();
        for (int i = 0; i < codes.length; i++) {
            // Only visible boxes contribute, in array order.
            if (codes[i].getVisibility() == View.VISIBLE) {
                code.append(codes[i].getText().toString());
            }
        }
        return code.toString();
    }

    private Runnable closeGenerateBackupCode = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the activity is finishing or destroyed. Otherwise it dismisses the
            // confirm dialog, but only if it is showing.
            if (OtpActivity.this.isFinishing() || OtpActivity.this.isDestroyed()) {
                return;
            }

            if (mconfirmDialog != null && mconfirmDialog.isVisible()) {
                mconfirmDialog.dismiss();
            }
        }
    };
}
