/*
 * Runs the change-password screen: the user types the current password, a new one and its
 * confirmation, and the save action is enabled only while checkPassword's length and match rules
 * hold. Text watchers on the three fields re-run checkPassword after every edit, and the
 * new-password watcher also passes the text to passwordCheck to drive the inherited strength
 * meter. Tapping save closes the keyboard and calls ChangePasswordPresenter.save, which reports
 * back through saved, onError, invalidCurrentPassword, unauthorized or noNetwork. A separate
 * forgot link asks ForgotPasswordPresenter to mail a reset link, with its own spinner.
 * hideProgress clears both spinners and shows the link again.
 */
package com.tallavik.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.nulabinc.zxcvbn.Zxcvbn;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.PasswordRuleModel;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.presenter.OOBECreateAccountPresenter;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.presenter.ChangePasswordPresenter;
import com.tallavik.android.ui.presenter.ForgotPasswordPresenter;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.LoginUtils;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.ChangePasswordView;
import com.tallavik.android.ui.view.CreateAccountView;
import com.tallavik.android.ui.view.ForgotPasswordView;

public class CuxV4EditPassword extends PasswordMeterActivity implements ChangePasswordView, ForgotPasswordView {
    private static final String TAG = "EditPassword";
    private AppCompatEditText existing;
    private AppCompatTextView forgetPass;
    private EditText password1, password2;
    private ToggleButton showPassword, existingPasswordShow, showPassword2;
    private TextInputLayout existingPasswordHolder;

    private ChangePasswordPresenter mPresenter;
    ForgotPasswordPresenter mPasswordPresenter;
    private Intent redirectIntent;
    private View progress;
    private View sendLResetProgress;
    InputMethodManager imm;

    /**
     * Watches the new password. After each edit it recomputes the save state and passes the full
     * current text to passwordCheck, so the meter always rates the whole password.
     */
    private TextWatcher newPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPassword();
            passwordCheck(password1.getText().toString());
        }
    };
    /**
     * Watches the confirmation field. It only recomputes the save state, because the meter rates
     * only the new password.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkPassword();
        }
    };

    /**
     * CreateAccountView adapter whose only real answer is getPassword, which returns the new
     * password field. Its other getters return null or false, and its callbacks do nothing.
     */
    private CreateAccountView mCreateAccountView = new CreateAccountView() {
        @Override
        public String getEmail() {
            return null;
        }

        @Override
        public String getPassword() {
            return password1.getText().toString();
        }

        @Override
        public boolean isTermsAndConditionsChecked() {
            return false;
        }

        @Override
        public String getToSReadToken() {
            return null;
        }

        @Override
        public String getTosFinalToken() {
            return null;
        }

        @Override
        public boolean isMarketingOptInChecked() {
            return false;
        }

        @Override
        public void createAccountSuccess() {

        }

        @Override
        public void createAccountFailed(SynapseAuthenticationModel.Status status) {

        }

        @Override
        public void close() {

        }

        @Override
        public void showProgress(int title, int description, boolean enableCancel) {

        }

        @Override
        public void hideProgress() {

        }

        @Override
        public void noNetwork() {

        }

        @Override
        public void setTextTermsMovement(MovementMethod movement) {

        }

        @Override
        public void setTextTerms(SpannableString terms) {

        }

        @Override
        public void setPasswordRules(PasswordRuleModel[] rules) {

        }
    };

    /**
     * Both presenters are given this activity as their view. Each looked-up field has to be
     * assigned before a watcher or checkPassword reads it, and onResume and onCreateOptionsMenu
     * rely on that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordChecker = new Zxcvbn();
        mPasswordPresenter = new ForgotPasswordPresenter(this, this);
        mPresenter = new ChangePasswordPresenter(this, this);
        setContentView(R.layout.cux_v4_edit_password);
        // Optional activity to start after a successful save. It stays null when the caller passed
        // no "redirectIntent" extra.
        redirectIntent = getIntent().getParcelableExtra("redirectIntent");
        passwordMeter = findViewById(R.id.passwordMeter);
        forgetPass = findViewById(R.id.forgetPass);
        sendLResetProgress = findViewById(R.id.sendLResetProgress);
        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is hidden while a reset request is running, so further taps are ignored
                // until hideProgress makes it visible again.
                if (forgetPass.getVisibility() != View.VISIBLE)
                    return;
                forgetPass.setVisibility(View.INVISIBLE);
                closeKeyboard();

                sendLResetProgress.setVisibility(View.VISIBLE);
                mPasswordPresenter.onSendReminderMail();
            }
        });
        existingPasswordHolder = findViewById(R.id.existingPasswordHolder);
        mStrengthMeterTv = findViewById(R.id.mStrengthMeterTv);
        showPassword = findViewById(R.id.showPassword);
        existingPasswordShow = findViewById(R.id.existingPasswordShow);
        showPassword2 = findViewById(R.id.showPassword2);
        progress = findViewById(R.id.progress);
        existing = findViewById(R.id.existingPassword);
        // Editing the current password removes the red stroke that invalidCurrentPassword put on
        // its holder, then re-evaluates the save state.
        existing.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                existingPasswordHolder.setBackground(null);
                checkPassword();
            }
        });
        password1 = findViewById(R.id.password1);
        password2 = findViewById(R.id.password2);
        password1.addTextChangedListener(newPasswordWatcher);
        password2.addTextChangedListener(mTextWatcher);
        // Orange and green colours that the inherited meter code uses for its strength levels.
        mStrengthMeterColorOrange = getResources().getColor(R.color.create_account_strength_orange);
        mStrengthMeterColorGreen = getResources().getColor(R.color.zesty_green);
        // Links each password field to its own show/hide toggle.
        LoginUtils.setupShowHidePassword(password1, showPassword);
        LoginUtils.setupShowHidePassword(existing, existingPasswordShow);
        LoginUtils.setupShowHidePassword(password2, showPassword2);
        showBackButton();
    }

    /**
     * Checks the password rules against the new password (not the confirmation), using the shared
     * create-account rule checker.
     */
    @Override
    public PasswordRuleModel[] getPasswordRules() {
        return  OOBECreateAccountPresenter.checkRules(this, newPasswordValue());
    }

    /**
     * Re-evaluates the save state on every resume, for example after the fields have restored
     * their text.
     */
    protected void onResume() {
        super.onResume();
        checkPassword();
    }

    protected void onLoggedOut() {
        finish();
    }

    protected Presenter getPresenter() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cux_v4_save_text, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        // Save is the text view inside the menu item's action view. Clicks land on this listener,
        // not on onOptionsItemSelected.
        save = (AppCompatTextView) saveMenuItem.getActionView().findViewById(R.id.saveItem);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled save view ignores taps, so checkPassword's rules gate the save call.
                if (!v.isEnabled()) return;
                hideKeyboardAndSave();
            }
        });
        // Save state is set by checkPassword, the only place in this class that enables it.
        checkPassword();
        return true;
    }

    /**
     * Up (home) cancels with RESULT_CANCELED and closes. action_save is consumed without doing
     * anything, because saving only runs from the action view's listener.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            setResult(CuxV4EditPassword.RESULT_CANCELED);
            finish();
            return true;
        } else if (id == R.id.action_save) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public synchronized void showProgress(int title, int description, boolean enableCancel) {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Serves both the save flow and the reset-mail flow: it hides both spinners and makes the
     * forgot link tappable again.
     */
    @Override
    public synchronized void hideProgress() {
        sendLResetProgress.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        forgetPass.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public String existingPasswordValue() {
        return existing.getText().toString();
    }

    @Override
    public String newPasswordValue() {
        return password1.getText().toString();
    }

    @Override
    public void invalidCurrentPassword() {
        existingPasswordHolder.setBackgroundResource(R.drawable.bg_red_stroke);
    }

    /**
     * Returns RESULT_OK with the new email as "newEmail". If a redirect intent is set it is
     * started first; a failure to start is only logged, and the activity finishes in both cases.
     */
    @Override
    public void saved(String newEmail) {
        hideProgress();
        Intent intent = new Intent();
        intent.putExtra("newEmail", newEmail);
        setResult(RESULT_OK, intent);
        if (redirectIntent != null) {
            try {
                startActivity(redirectIntent);
            } catch (Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
        }

        finish();
    }

    /**
     * Stops the spinners and shows the error text in a long snackbar.
     */
    @Override
    public void onError(final String error){
        hideProgress();
        Snackbar.make(findViewById(android.R.id.content),
                error,
                Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * An unauthorized reply closes this screen through onLoggedOut.
     */
    @Override
    public void unauthorized() {
        onLoggedOut();
    }

    /**
     * Shows the shared no-network snackbar and then resets the progress views and the forgot link.
     */
    @Override
    public void noNetwork() {
        UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
        hideProgress();
    }

    /**
     * Gives this view the login of the cached user's primary email, read from the authentication
     * model in ModelCache.
     */
    @Override
    public String getEmail() {
        return ModelCache.getInstance(this).getAuthenticationModel().getCachedUserData().GetPrimaryEmail().Login;
    }

    @Override
    public void resetLinkSent() {
        Snackbar.make(findViewById(android.R.id.content),
                R.string.cux_forget_password_toast_text_sent_activity_forgot_password,
                Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    public void userNotFound() {
        Snackbar.make(findViewById(android.R.id.content),
                R.string.cux_v7_user_not_found,
                Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    public void resetLinkFailed() {
        Snackbar.make(findViewById(android.R.id.content),
                R.string.cux_forget_password_toast_text_error_send_activity_forgot_password,
                Snackbar.LENGTH_SHORT)
                .show();
    }

    /**
     * Left empty because this screen has no email field or send button of its own.
     */
    @Override
    public void onEmailInvalid() {

    }

    @Override
    public void enableSendEmailButton(boolean enable) {

    }

    /**
     * Fetches the input method manager on first use and keeps it. It then hides the keyboard using
     * the window token of each of the three fields.
     */
    private void closeKeyboard() {
        if (imm == null)
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(password1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(password2.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(existing.getWindowToken(), 0);
    }

    private void hideKeyboardAndSave() {
        closeKeyboard();
        mPresenter.save();
    }

    /**
     * Save is enabled only when the current password has at least 8 characters, the new one has at
     * least 8, and the confirmation matches it exactly.
     */
    private void checkPassword() {
        // The current password must have at least 8 characters. For example, "abc1234" (7
        // characters) disables save whatever the other fields hold.
        if (TextUtils.isEmpty(existing.getText().toString()) || existing.length() < 8) {
            setMenuEnableState(false);
            return;
        }

        String pass1 = password1.getText().toString();
        String pass2 = password2.getText().toString();
        // The new password needs 8 or more characters and must equal the confirmation exactly.
        // "secret12" with "secret12" enables save, while "secret12" with "secret1" does not. Rule
        // and meter results are not checked here.
        setMenuEnableState(pass1.length() >= 8 && !TextUtils.isEmpty(pass1) && pass1.equals(pass2));
    }
}
