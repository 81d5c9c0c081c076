/*
 * Shows the email, avatar and nickname passed in the launching intent and asks for the password
 * that links the account. Sign-in is enabled only once the password has at least eight characters,
 * and it is handed to the inherited mLoginPresenter. The forgot-password link runs
 * ForgotPasswordPresenter instead, and the fromForgetPass flag tells showProgress to leave the
 * base progress display off while that request is pending. hideProgress and the reset callbacks
 * restore the link and clear the flag. Success shows a confirm dialog whose dismissal returns
 * RESULT_OK, and a general login failure closes the screen after a short delay.
 */
package com.tallavik.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.auth.model.PasswordRuleModel;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseTFALoginActivity;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.fragment.FragmentConfirmDialog;
import com.tallavik.android.ui.presenter.ForgotPasswordPresenter;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.LoginUtils;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.ForgotPasswordView;

/**
 * Implements ForgotPasswordView, so the reset presenter created in onCreate reports its results
 * through the callbacks of this activity.
 */
public class CuxV2ActivityLinkAccount extends BaseTFALoginActivity implements ForgotPasswordView {
    /**
     * Intent extra keys. createIntent writes them and onCreate reads them back, so both sides must
     * use these same constants.
     */
    static public String KEY_EMAIL = "KEY_EMAIL";
    static public String KEY_AVATAR = "KEY_AVATAR";
    static public String KEY_NICKNAME = "KEY_NICKNAME";
    static public String KEY_LINK_KEY = "KEY_LINK_KEY";

    /**
     * The razerID argument is stored under KEY_NICKNAME and shown as the nickname, and link_key
     * becomes the value that getSSILinkKey returns.
     */
    public static Intent createIntent(Context context, String email, String avatar, String razerID, String link_key) {
        Intent intent = new Intent(context, CuxV2ActivityLinkAccount.class);
        intent.putExtra(KEY_EMAIL, email);
        intent.putExtra(KEY_AVATAR, avatar);
        intent.putExtra(KEY_NICKNAME, razerID);
        intent.putExtra(KEY_LINK_KEY, link_key);
        return intent;
    }

    String mEmail;
    String mAvatar;
    String mNickname;

    SimpleDraweeView avatar;
    AppCompatTextView nickname;
    AppCompatTextView email;
    EditText password;
    ToggleButton showPassword;
    CuxV2AccentedButton signIn;
    AppCompatTextView forgetPass;
    /**
     * True while a reset-mail request started from the forgot-password link is pending.
     * showProgress checks it, and each reset result callback sets it back to false.
     */
    boolean fromForgetPass = false;
    private View forgetPassProgress;
    private AppCompatTextView errorMessage;
    private ForgotPasswordPresenter mForgotPasswordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent there are no extras to show, so the activity closes before inflating
        // its layout.
        if (getIntent() == null) {
            finish();
            return;
        }
        setContentView(R.layout.cux_v2_activity_link_account);
        initToolbar();

        forgetPassProgress = findViewById(R.id.forgetPassProgress);
        mForgotPasswordPresenter = new ForgotPasswordPresenter(this, this);
        passwordMeterRequired = false;
        errorMessage = (AppCompatTextView) findViewById(R.id.errorMessage);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        nickname = (AppCompatTextView) findViewById(R.id.nickname);
        email = (AppCompatTextView) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        showPassword = (ToggleButton) findViewById(R.id.showPassword);
        forgetPass = (AppCompatTextView) findViewById(R.id.forgetPass);
        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks are ignored unless the link is visible. The link stays hidden from here
                // until hideProgress shows it again, so repeated taps do not start a second
                // request.
                if (v.getVisibility() != View.VISIBLE)
                    return;
                errorMessage.setVisibility(View.INVISIBLE);
                // Set before the presenter call, so any showProgress caused by this request skips
                // the base progress and only the inline spinner shows.
                fromForgetPass = true;
                forgetPass.setVisibility(View.INVISIBLE);
                forgetPassProgress.setVisibility(View.VISIBLE);
                closeKeyboard();
                mForgotPasswordPresenter.onSendReminderMail();
            }
        });
        LoginUtils.setupShowHidePassword(password, showPassword);

        // mLinkKey is an inherited field, and getSSILinkKey hands it out.
        mLinkKey = getIntent().getStringExtra(KEY_LINK_KEY);
        mEmail = getIntent().getStringExtra(KEY_EMAIL);
        mNickname = getIntent().getStringExtra(KEY_NICKNAME);
        mAvatar = getIntent().getStringExtra(KEY_AVATAR);
        avatar.setImageURI(mAvatar);
        email.setText(mEmail);
        nickname.setText(mNickname);
        signIn = (CuxV2AccentedButton) findViewById(R.id.signIn);
        // Starts disabled because the password field begins empty. afterTextChanged enables it
        // once the text is long enough.
        signIn.setEnabled(false);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                login();
            }
        });

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int id, final KeyEvent keyEvent) {
                // IME actions do nothing while the password is too short, matching the disabled
                // sign-in button.
                if (!signIn.isEnabled())
                    return false;

                // Only IME_ACTION_GO submits. Returning false for NEXT and any other action leaves
                // that key to the default handling.
                switch (id) {
                    case EditorInfo.IME_ACTION_NEXT:
                        return false;
                    case EditorInfo.IME_ACTION_GO:
                        login();
                        return true;
                    default:
                        return false;
                }
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Any edit hides the previous error. The check length() > 7 means at least eight
                // characters: 7 keep sign-in disabled, 8 enable it.
                errorMessage.setVisibility(View.INVISIBLE);
                signIn.setEnabled(editable.length() > 7);

            }
        });
        setLoginRequired(false);
        showBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeGround = false;
    }

    /**
     * Set true in onResume and false in onPause. Being volatile makes each write visible to other
     * threads.
     */
    private volatile boolean isForeGround = false;

    @Override
    public void onLoginSuccess() {
        // On success the user must acknowledge the dialog first. Only its dismissal sets RESULT_OK
        // and finishes, so the caller gets the result afterwards.
        FragmentConfirmDialog dialog = new FragmentConfirmDialog.Builder(this).setTitle(getString(R.string.cux_v_7account_linked))
            .setMessage(getString(R.string.cux_v7_you_can_now_signin))
            .setConfirmLabel(getString(R.string.cux_rzr_dialog_single_button)).setTitleGravity(Gravity.CENTER)
            .setMessageGravity(Gravity.LEFT).build();
        dialog.setOnConfirmListener(new FragmentConfirmDialog.OnConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onDisimis() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onOkay() {
            }
        });
        dialog.show(getFragmentManager(), "werw");
    }

    @Override
    public void onLoginFailedGeneral(String serverError) {
        super.onLoginFailedGeneral(serverError);
        // The base class handles the error first, and the screen then closes 1500 ms later. new
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onLoggedOut() {

    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retry the login once the requested follow-up screen reports success
        if ((requestCode == 75 || requestCode == 88 || requestCode == 98) && resultCode == RESULT_OK) {
            login();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the toolbar home button: it logs out of LoginManager before finishing.
        logoutAndFInish();
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public String getPassword() {
        // Read from the field on each call, so a caller always gets the text as it is at that
        // moment.
        return password.getText().toString();
    }

    @Override
    public String getSSILinkKey() {
        return mLinkKey;
    }

    @Override
    public void onLogsGathered(String logs) {
        System.out.print("");
    }

    @Override
    public void enableSendEmailButton(final boolean enable) {

    }

    @Override
    public void onEmailInvalid() {

    }

    @Override
    public void onPasswordInvalid() {

    }

    @Override
    public void resetLinkSent() {
        // Clearing the flag first lets later showProgress calls use the base progress again.
        fromForgetPass = false;
        Snackbar.make(findViewById(android.R.id.content),
            R.string.cux_forget_password_toast_text_sent_activity_forgot_password, Snackbar.LENGTH_SHORT)
            .show();
    }

    @Override
    public void userNotFound() {
        fromForgetPass = false;
        Snackbar.make(findViewById(android.R.id.content),
            R.string.cux_v7_user_not_found, Snackbar.LENGTH_SHORT)
            .show();
    }

    @Override
    public void resetLinkFailed() {
        fromForgetPass = false;
        Snackbar.make(findViewById(android.R.id.content),
            R.string.cux_forget_password_toast_text_error_send_activity_forgot_password, Snackbar.LENGTH_SHORT)
            .show();
        // Unlike the other outcomes, a failed reset also closes the screen.
        finish();
    }

    @Override
    public void noNetwork() {
        fromForgetPass = false;
        UiUtils
            .createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    @Override
    public void onNonSDKSSI(final String oauth2Reply) {

    }

    @Override
    public PasswordRuleModel[] getPasswordRules() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                logoutAndFInish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public synchronized void showProgress(final int titleId, final int descriptionId, final boolean enableCancel) {
        // While a reset request is pending, the base progress is skipped and the inline
        // forgetPassProgress spinner stands in for it.
        if (!fromForgetPass) {
            super.showProgress(titleId, descriptionId, enableCancel);
        }
    }

    @Override
    public synchronized void hideProgress() {
        // Also shows the forgot-password link and hides its spinner. This happens whether the
        // progress that ended came from login or from a reset request.
        super.hideProgress();
        forgetPass.setVisibility(View.VISIBLE);
        forgetPassProgress.setVisibility(View.GONE);
    }

    private InputMethodManager imm;

    private void closeKeyboard() {
        // The InputMethodManager is looked up on first use and then cached.
        if (imm == null)
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
    }

    private void logoutAndFInish() {
        // Any exception from logOut is dropped, so the activity still finishes.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
        }
        finish();
    }

    private void login() {
        // Called from the sign-in button, the IME GO action and onActivityResult. The keyboard is
        // hidden before the presenter starts.
        closeKeyboard();
        mLoginPresenter.loginStart();
    }
}
