/*
 * Drives the two-factor code entry step of sign-in. A row of single-character boxes collects a
 * code that is typed, pasted or sent by SMS, and CertTFAInputPresenter checks it and reports back
 * through the view callbacks here. onCreate reads the RequireTFA data and the exception from the
 * launching Intent, wires the boxes and starts in authenticator or phone mode. The recovery dialog
 * can later switch the mode to authenticator, SMS or backup code, and setupView then lays the
 * boxes out again. The mode in type decides how many characters enable Next, which presenter call
 * auth makes and what the recovery dialog offers. A successful check ends in onTFALoginSuccess,
 * and a low backup code count first shows a prompt that closes itself after three minutes.
 */
package com.tallavik.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Handler;
import android.provider.Settings;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.tallavik.android.auth.model.MarketingItem;
import com.tallavik.android.auth.presenter.OOBEPresenter;
import com.tallavik.android.auth.view.OOBEiTFAInputView;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.models.RequireTFA;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.certificate.CertTFAInputPresenter;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.dialogs.BackupCodeFragment;
import com.tallavik.android.ui.dialogs.TwoFactorInputDialog;
import com.tallavik.android.ui.dialogs.TwoFactorRecoveryDialog;
import com.tallavik.android.ui.fragment.FragmentConfirmDialog;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.PastableAppCompatEditText;

import java.util.ArrayList;

public class CuxV2ActivityTFAInput extends BgCustomizableActivity implements TwoFactorRecoveryDialog.RecoveryResultListener, PastableAppCompatEditText.PasteListener, BackupCodeFragment.OnBackupCodeListener, OOBEiTFAInputView {
    /**
     * Extra keys for the Intent built by createAuthenticatorUi and read back in onCreate.
     */
    protected static String KEY_DATA = "KEY_DATA";
    protected static String KEY_EXCEPTION_DATA = "KEY_EXCEPTION_DATA";
    protected static String KEY_LINK_KEY = "linkkey";
    /**
     * Request code for the consent screen opened from onTFALoginSuccess; onActivityResult finishes
     * the activity when it comes back.
     */
    protected static final int REQUEST_CODE_CONTACT_PERMISSION_SIGNIN = 100;
    /**
     * Current entry mode: PHONE or AUTHENTICATOR after onCreate, and BACKUP after
     * magicCodeRecoveryMode.
     */
    private TwoFactorInputDialog.TYPE type;

    protected String authId;
    protected String transactionId;
    protected String mLinkKey;
    protected String email;
    protected String phone;
    /**
     * Backup code count taken from RequireTFA and passed on to the recovery dialog.
     */
    protected int remainingCodes;
    private AppCompatCheckBox dontask;
    private AppCompatTextView instructions;


    /**
     * Backup flags and ids from RequireTFA; the recovery dialog uses them to decide whether to
     * offer the other method.
     */
    private boolean hasBackupAuth = false;
    private String backupAuthID = null;
    private boolean hasBackupSMS = false;
    private String backupPhoneID = null;


    BackupCodeFragment backupCodeFragment;
    private CertTFAInputPresenter mTFAInputPresenter;

    /**
     * Bundles the two-factor data, the link key and the exception under the keys onCreate reads;
     * the exception is stored as a Parcelable.
     */
    public static Intent createAuthenticatorUi(Context context, RequireTFA data, String linkKey, Requires2FaException exception) {
        Intent intent = new Intent(context, CuxV2ActivityTFAInput.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_LINK_KEY, linkKey);
        intent.putExtra(KEY_EXCEPTION_DATA, (Parcelable) exception);
        return intent;
    }


    private ViewGroup tfaInputHolder;
    private PastableAppCompatEditText[] codes;
    /**
     * While true, afterTextChanged returns at once, so filling boxes in onPaste does not move
     * focus box by box. Because the flag is static, every instance shares it.
     */
    private static boolean ignoreChanges;
    CuxV2AccentedButton next;
    CuxV2AccentedButton chooseAdifferentMethod;
    /**
     * Mode chosen in onCreate. backupAuth and backupSMS compare against it to tell the presenter
     * whether the user moved away from the starting method.
     */
    private TwoFactorInputDialog.TYPE initialType;
    private AppCompatTextView resend;
    private View resendProgress;

    private Requires2FaException mException;
    private FragmentConfirmDialog mconfirmDialog;
    /**
     * Wall-clock time when the low backup code dialog was shown; onResume measures the
     * three-minute limit from it.
     */
    long dialogShown;

    /**
     * Posted on totpHandler when the low backup code dialog appears. When the timeout runs out, it
     * closes that dialog and carries on as a successful sign-in, but it returns early if the
     * activity is already finishing or destroyed.
     */
    private Runnable closeGenerateBackupCode = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isDestroyed())
                return;
            if (mconfirmDialog != null && mconfirmDialog.isVisible()) {
                mconfirmDialog.dismiss();
            }
            onTFALoginSuccess(null);
        }
    };
    /**
     * Minutes the low backup code dialog stays up before closeGenerateBackupCode or onResume
     * dismisses it.
     */
    int minutes_to_dimiss_generate_backup_codes = 3;
    /**
     * Time of the last SMS request. It stays 0 until set, so outside phone mode the first
     * resendOrWarnUser call sends at once.
     */
    long lastResendRequest = 0;

    /**
     * Allows one SMS resend per 60 seconds, counted from lastResendRequest, and the seconds left
     * are truncated. With 45,500 ms elapsed, (60000 − 45500) / 1000 gives 14 and the plural toast
     * shows 14. With 59,500 ms elapsed the result is 0 and the resend goes through. Only
     * onCreate's phone branch and onTFAResendSMSSuccess reset the clock.
     */
    private void resendOrWarnUser() {
        int secondsLeft = (int) ((60 * 1000 - (System.currentTimeMillis() - lastResendRequest)) / 1000);

        if (secondsLeft <= 0) {
            mTFAInputPresenter.resendSMS();
            return;
        }
        if (secondsLeft == 1) {
            Toast.makeText(this, getString(R.string.cux_you_may_request_a_new_code_after_singular, secondsLeft + ""), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.cux_you_may_request_a_new_code_after_plural, secondsLeft + ""), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is built before super.onCreate, so getPresenters returns it from the
        // start; the presenter is given the exception read here.
        mException = (Requires2FaException) getIntent().getSerializableExtra(KEY_EXCEPTION_DATA);
        mTFAInputPresenter = new CertTFAInputPresenter(this, this, mException);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_v2_activity_tfainput);
        // Both handlers are created here on the main thread. totpHandler carries the dismiss
        // timer, and uiHandler defers showing the low backup code dialog.
        totpHandler = new Handler();
        uiHandler = new Handler();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        dontask = (AppCompatCheckBox) findViewById(R.id.dontask);
        // Tints the check box with the accent colour while it is checked and with a muted text
        // colour otherwise.
        dontask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.accent)));
                } else {
                    buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.cux_v7_light_text_color_dark)));

                }
            }
        });

        instructions = findViewById(R.id.instructions);

        tfaInputHolder = (ViewGroup) findViewById(R.id.tfaInputHolder);
        // One slot per child of tfaInputHolder. Each child is cast to PastableAppCompatEditText,
        // so the layout must hold only those.
        codes = new PastableAppCompatEditText[tfaInputHolder.getChildCount()];
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Height over width decides which screens count as wide. A 1280×800 display gives 1.6 and
        // gets the wide-screen box height, while a 1920×1080 display gives about 1.78 and keeps
        // the layout height.
        float ratio = ((float) size.y) / ((float) size.x);
        boolean isWideScreen = ratio < 1.7f;

        for (int index = 0; index < codes.length; index++) {
            codes[index] = (PastableAppCompatEditText) tfaInputHolder.getChildAt(index);
            // The box keeps its position in codes, matching the index its watcher was given.
            codes[index].index = index;
            codes[index].setFocusableInTouchMode(true);
            codes[index].addTextChangedListener(new CustomTextWatcher(index));
            codes[index].setPasteListener(this);

            codes[index].setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    System.out.print("");
                    return false;
                }
            });


            if (isWideScreen) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) codes[index].getLayoutParams();
                params.height = (int) getResources().getDimension(R.dimen.wide_screen_item_min_height);
                codes[index].setLayoutParams(params);
            }
        }

        // Type code 1 means authenticator and 0 means phone. Later steps dereference type, so the
        // extra is expected to hold one of these two codes.
        RequireTFA data = getIntent().getParcelableExtra(KEY_DATA);
        if (data.getType() == 1) {
            type = TwoFactorInputDialog.TYPE.AUTHENTICATOR;
            initialType = type;
        } else if (data.getType() == 0) {
            type = TwoFactorInputDialog.TYPE.PHONE;
            initialType = type;
        }
        phone = data.getPhoneNumber();
        mLinkKey = getIntent().getStringExtra(KEY_LINK_KEY);
        transactionId = data.getTransactionId();
        authId = data.getAuthId();
        email = data.getEmail();
        remainingCodes = data.getRemainingCodes();

        resend = (AppCompatTextView) findViewById(R.id.resendCode);
        //to see if user has backup auth or/and phone
        hasBackupAuth = data.hasTFAAuthBackup();
        backupAuthID = data.getAuthGenerateId();
        hasBackupSMS = data.hasTFASMSBackup();
        backupPhoneID = data.getPhoneGeneratedId();
        resendProgress = findViewById(R.id.resendProgress);

        // Underlines the whole resend label so it reads as a link.
        String spanString = getString(R.string.cux_v2_resend_code).toString();
        SpannableString spanStringText = new SpannableString(spanString);
        spanStringText.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        resend.setText(spanStringText);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                resendOrWarnUser();
            }
        });

        // In phone mode the SMS already sent counts as a request, which starts the 60-second wait,
        // and the resend link is shown.
        if (type.equals(TwoFactorInputDialog.TYPE.AUTHENTICATOR)) {
            instructions.setText(R.string.cux_tfa_enter_the_code_generated_by_your_mobile_authenticator);
        } else if (type.equals(TwoFactorInputDialog.TYPE.PHONE)) {
            instructions.setText(String.format(getString(R.string.cux_tfa_code_sent_to), phone));
            lastResendRequest = System.currentTimeMillis();
            resend.setVisibility(View.VISIBLE);
        }

        next = (CuxV2AccentedButton) findViewById(R.id.next);
        next.whiteProgress();
        // Next stays disabled until checkLength sees a complete code.
        next.setEnabled(false);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });

        chooseAdifferentMethod = (CuxV2AccentedButton) findViewById(R.id.chooseAdifferentMethod);
        chooseAdifferentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwoFactorRecoveryDialog dialog;

                // Each case offers the other method when a backup flag is set or its id is already
                // known. In phone mode, for example, the authenticator is offered if hasBackupAuth
                // is set or authId is non-null. Backup mode falls to the default case and passes
                // every id. This activity is the result listener, so the choice comes back through
                // backupAuth, backupSMS or magicCodeRecoveryMode.
                switch (type) {
                    case PHONE:
                        dialog = TwoFactorRecoveryDialog.createDialogForSMS(
                                transactionId,
                                phone,
                                email,
                                remainingCodes,
                                hasBackupAuth || authId != null,
                                backupAuthID);
                        break;
                    case AUTHENTICATOR:
                        dialog = TwoFactorRecoveryDialog.createDialogForAuthenticator(
                                authId,
                                email,
                                remainingCodes,
                                hasBackupSMS || transactionId != null,
                                backupPhoneID);
                        break;
                    default:
                        dialog = TwoFactorRecoveryDialog
                                .createDialogForBackup(
                                        authId,
                                        transactionId,
                                        email,
                                        phone,
                                        remainingCodes,
                                        backupPhoneID,
                                        backupAuthID);
                }
                dialog.setmRecoveryResultListener(CuxV2ActivityTFAInput.this);
                dialog.show(getFragmentManager(), "recover");
            }
        });

        setLoginRequired(false);
        showBackButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public synchronized void hideProgress() {
        super.hideProgress();
        next.reset();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTACT_PERMISSION_SIGNIN) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    public void onNoNetwork() {
        UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }


    /**
     * Cancels the pending dismiss timer. It is called when the low backup code dialog is answered
     * and when the activity is destroyed.
     */
    private void cleanupTotpHandler() {
        totpHandler.removeCallbacks(closeGenerateBackupCode);
    }


    @Override
    protected void onDestroy() {
        // The cleanupTotpHandler call below keeps closeGenerateBackupCode from running after the
        // activity is gone.
        super.onDestroy();
        if (mconfirmDialog != null && mconfirmDialog.isVisible()) {
            setResult(RESULT_OK);
            finish();
        }
        cleanupTotpHandler();
    }



    @Override
    public void emailRecoverySent() {
    }




    @Override
    public void resendSMSSuccessFul(String transactionID) {
        this.transactionId = transactionID;
    }

    @Override
    public void magicCodeRecoveryMode() {
        type = TwoFactorInputDialog.TYPE.BACKUP;
        instructions.setText(R.string.cux_tfa_enter_a_backup_code_generated);
        setupView();
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(8);
        resend.setVisibility(View.GONE);
    }

    @Override
    public void backupAuth(String authId) {
        instructions.setText(R.string.cux_tfa_enter_the_code_generated_by_your_mobile_authenticator);
        resend.setVisibility(View.GONE);

        if (this.authId == null) {
            this.authId = authId;
        }
        mTFAInputPresenter.setAlternativeMethod(initialType.equals(TwoFactorInputDialog.TYPE.PHONE));
        type = TwoFactorInputDialog.TYPE.AUTHENTICATOR;
        setupView();
    }

    @Override
    public void backupSMS(String transactionId) {
        instructions.setText(String.format(getString(R.string.cux_tfa_code_sent_to), phone));
        resend.setVisibility(View.VISIBLE);
        if (this.transactionId == null) {
            this.transactionId = transactionId;
        }
        mTFAInputPresenter.setAlternativeMethod(initialType.equals(TwoFactorInputDialog.TYPE.AUTHENTICATOR));
        resendOrWarnUser();
        type = TwoFactorInputDialog.TYPE.PHONE;
        setupView();
    }

    @Override
    public void onDeletePressAndEmpty(final int index) {
        try {

            if (!TextUtils.isEmpty(codes[index - 1].getText().toString())) {
                codes[index - 1].setText("");
                codes[index - 1].requestFocus();
                codes[index - 1].requestFocusFromTouch();
                codes[index - 1].setSelection(1);
            } else {
                codes[index - 1].requestFocus();
                codes[index - 1].requestFocusFromTouch();
                codes[index - 1].setSelection(1);
            }
            System.out.print("");

        } catch (Exception e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
    }

    @Override
    public void onPaste(String value) {
        StringBuffer finalchars = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            if (TextUtils.isDigitsOnly(value.charAt(i) + "")) {
                finalchars.append(value.charAt(i));
            }
        }
        value = finalchars.toString();

        int count = tfaInputHolder.getChildCount();
        ignoreChanges = true;
        for (int i = 0; i < count; i++) {
            try {
                PastableAppCompatEditText editText = codes[i];
                if (editText.getVisibility() == View.VISIBLE) {
                    editText.setText(value.charAt(i) + "");
                    editText.requestFocusFromTouch();
                    editText.requestFocus();
                    editText.setSelection(1);
                }
            } catch (Exception e) {
                Log.e("exceptionCaught", "exception:" + e.getMessage());
                break;
            }
        }
        acceptChangesHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreChanges = false;
            }
        }, 200);
        // checkLength is called here directly because the watchers skipped it while ignoreChanges
        // was set.
        checkLength();

    }

    @Override
    public String getCode() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < codes.length; i++) {
            PastableAppCompatEditText editText = codes[i];
            if (editText.getVisibility() == View.VISIBLE) {
                String number = editText.getText().toString();
                buffer.append(number);
            }
        }
        return buffer.toString();
    }

    /**
     * Per-box watcher that moves focus forward once a character is entered and then rechecks the
     * code length.
     */
    private class CustomTextWatcher implements TextWatcher {

        private int mIndex;

        public CustomTextWatcher(int index) {
            mIndex = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            System.out.print("");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (ignoreChanges) {
                return;
            }
            if (!TextUtils.isEmpty(s.toString())) {
                try {
                    // For the last box, mIndex + 1 is past the end, so the exception is swallowed
                    // and focus stays put. If the next box already holds a character, that
                    // character is selected so the next keystroke replaces it.
                    codes[mIndex + 1].requestFocus();
                    if (TextUtils.isEmpty(codes[mIndex + 1].getText())) {
                        codes[mIndex + 1].setSelection(0);
                    } else {
                        codes[mIndex + 1].setSelection(0, 1);
                    }
                } catch (Exception e) {


                }

            }
            checkLength();
        }
    }

    /**
     * Enables Next at six characters in phone or authenticator mode and at eight in backup mode.
     * With five boxes filled, 5 > 5 fails; with six filled, 6 > 5 passes.
     */
    private void checkLength() {
        int codeLength = getCode().length();
        next.setEnabled(codeLength > (type.equals(TwoFactorInputDialog.TYPE.BACKUP) ? 7 : 5));
    }

    private Handler totpHandler;
    private Handler uiHandler;
    private Handler acceptChangesHandler = new Handler();

    private Integer adjustedPadding = null;
    private Integer initialPadding = null;

    /**
     * On the first call it records the first box's top padding as the normal value and 70% of it
     * as the reduced value; for example, 20 px gives 14. Later calls reuse both stored values, so
     * switching modes repeatedly does not shrink the padding further. Backup mode shows every box
     * with the reduced padding, and the other modes restore the normal padding and show only the
     * first six boxes.
     */
    private void setupView() {
        int padding = codes[0].getPaddingTop();
        if (initialPadding == null) {
            initialPadding = padding;
        }
        if (adjustedPadding == null) {
            adjustedPadding = (int) (0.7f * padding);
        }
        if (type.equals(TwoFactorInputDialog.TYPE.BACKUP)) {
            for (int i = 0; i < codes.length; i++) {
                codes[i].setVisibility(View.VISIBLE);
                codes[i].setPaddingRelative(0, adjustedPadding, 0, adjustedPadding);
                if (!type.equals(TwoFactorInputDialog.TYPE.BACKUP) || (type.equals(TwoFactorInputDialog.TYPE.BACKUP) && i < 6)) {
                    codes[i].setVisibility(View.VISIBLE);
                }
            }
        } else {
            for (int i = 0; i < codes.length; i++) {
                codes[i].setPaddingRelative(0, initialPadding, 0, initialPadding);
                if (i < 6) {
                    codes[i].setVisibility(View.VISIBLE);
                } else {
                    codes[i].setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Asks the input method to hide the keyboard for each box's window token.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int i = 0; i < codes.length; i++) {
            imm.hideSoftInputFromWindow(codes[i].getWindowToken(), 0);
        }
    }

    private boolean fromBackupCode = false;

    private void auth() {
        // Device id comparison; the result is not used
        "0123456789abcdef".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        System.out.print("");

        // Phone and authenticator codes both go through startTFA, while backup codes go through
        // startTFABackupCode. fromBackupCode records which path was taken.
        closeKeyboard();
        if (type.equals(TwoFactorInputDialog.TYPE.AUTHENTICATOR)) {
            fromBackupCode = false;
            mTFAInputPresenter.startTFA();
        } else if (type.equals(TwoFactorInputDialog.TYPE.PHONE)) {
            fromBackupCode = false;
            mTFAInputPresenter.startTFA();
        } else if (type.equals(TwoFactorInputDialog.TYPE.BACKUP)) {
            fromBackupCode = true;
            mTFAInputPresenter.startTFABackupCode();
        }
    }

    @Override
    public void onDialogDismised() {
        onTFALoginSuccess(null);
    }

    @Override
    public void onTFAFailedInvalidCode() {
        // Clears the progress state before the invalid-code alert is shown.
        hideProgress();
        String message=getString(R.string.cux_v7_you_have_entered_an_invalid_code);


        new FragmentConfirmDialog.Builder(this).setTitle(getString(R.string.cux_v7_authentication_alert)).setMessage(message).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.LEFT).build().show(getFragmentManager(), "232");


    }

    @Override
    public void onTFALoginStart() {
        next.showProgress();
        showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
    }

    @Override
    public void onTFAFailedGeneral(String message) {
        hideProgress();

        snackBar(message);

    }

    @Override
    public void onTFALoginSuccess(String otp) {
        hideProgress();

        if (MarketingItem.hasBeenShownMarketingConsentCache(this) == null) {
            Intent userInputIntent = new Intent(this, ContactPermissionGDPR.class);
            startActivityForResult(userInputIntent, REQUEST_CODE_CONTACT_PERMISSION_SIGNIN);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onTFALoginSuccessButLowBackupCodes(final String otp, int remainingCodes) {
        hideProgress();
        FragmentConfirmDialog.Builder builder = null;
        switch (remainingCodes) {
            case 1:
                builder = new FragmentConfirmDialog.Builder(this).setMessage(getString(R.string.cux_you_only_have_one_backu_code));
                break;
            case 9:
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
                builder = new FragmentConfirmDialog.Builder(this).setMessage(getString(R.string.cux_you_are_almost_out_of_back_codes));
                break;
            default:
                builder = new FragmentConfirmDialog.Builder(this).setMessage(getString(R.string.cux_you_are_out_of_backup_codes));
                break;
        }
        if (builder != null) {
            FragmentConfirmDialog.Builder finalConfirmDialog = builder;
            super.hideProgress();
            finalConfirmDialog.setTitle(getString(R.string.cux_backup_codes).toUpperCase()).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.LEFT).setConfirmLabel(getString(R.string.cux_get_new_codes).toUpperCase()).setCancelLabel(getString(R.string.cux_not_now).toUpperCase());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialogShown = System.currentTimeMillis();
                    mconfirmDialog = finalConfirmDialog.build();
                    mconfirmDialog.setCancelable(true);
                    mconfirmDialog.setOnConfirmListener(new FragmentConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onCancel() {
                            cleanupTotpHandler();
                            onTFALoginSuccess(otp);
                        }

                        @Override
                        public void onOkay() {
                            cleanupTotpHandler();
                            mTFAInputPresenter.generaateBackupCodes();
                        }

                        @Override
                        public void onDisimis() {

                        }
                    }).show(getFragmentManager(), "werwer");
                    // The delay is 3 × 60000 = 180,000 ms. Handler delays run on uptime, which
                    // stops during deep sleep, so onResume repeats the check on wall-clock time.
                    totpHandler.postDelayed(closeGenerateBackupCode, minutes_to_dimiss_generate_backup_codes * 60000);
                }
            });
        }
    }

    @Override
    public void onTFAResendSMSSuccess() {
        // Every period in the localized text is replaced by a colon, a newline and the phone
        // number. The steps that follow restore the resend link and restart the 60-second wait.
        String resendSMSmessage = getString(R.string.cux_v3_a_new_code_has_been_sent).replace(".", ":\n" + phone + "\n\n\n");

        new FragmentConfirmDialog.Builder(this).setTitle(getString(R.string.cux_v3_sms_sent)).setMessage(resendSMSmessage).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.LEFT).build().show(getFragmentManager(), "werwe");
        resend.setEnabled(true);
        resend.setVisibility(View.VISIBLE);
        resendProgress.setVisibility(View.GONE);
        lastResendRequest = System.currentTimeMillis();
    }

    @Override
    public void onTFAResendStart() {
        // Hides the resend link while keeping its space in the layout, and shows the progress view
        // in its place until onTFAResendEnd or onTFAResendSMSSuccess.
        resend.setEnabled(false);
        resend.setVisibility(View.INVISIBLE);
        resendProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTFAResendEnd() {
        resendProgress.setVisibility(View.GONE);
        resend.setEnabled(true);
        resend.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTFAGenerateNewBackCodesSuccess(ArrayList<String> backupCodeList) {
        hideProgress();
        backupCodeFragment = BackupCodeFragment.newInstance(backupCodeList);
        backupCodeFragment.show(getFragmentManager(), "backupCodes");

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (backupCodeFragment != null && backupCodeFragment.isVisible()) {
            backupCodeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onLoggedOut() {

    }

    @Override
    public String getLinkKey() {
        return mLinkKey;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mconfirmDialog != null && mconfirmDialog.isVisible() && System.currentTimeMillis() - dialogShown > minutes_to_dimiss_generate_backup_codes * 60 * 1000) {
            mconfirmDialog.dismissAllowingStateLoss();
            mconfirmDialog = null;
            onTFALoginSuccess(null);
        }
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    /**
     * The sign-in presenter gets the lifecycle and the activity results, such as terms accepted
     * during the two-factor step.
     */
    @Override
    public OOBEPresenter[] getPresenters() {
        return new OOBEPresenter[]{mTFAInputPresenter};
    }

    public enum TYPE {
        PHONE, AUTHENTICATOR
    }
}
