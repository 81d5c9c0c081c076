/*
 * Lets a user request a password reset email for an address typed into a field, or prefilled from
 * an "email" intent extra. checkEmail matches the field against Android's email pattern after
 * every edit and on each resume. It enables the send button when the address matches and disables
 * it otherwise, and the presenter can also set the button through enableSendEmailButton. Tapping
 * send asks ForgotPasswordPresenter to send the reminder. The presenter reads the address through
 * getEmail and reports the outcome through the ForgotPasswordView callbacks, which show toasts or
 * a no-network snackbar.
 */
package com.tallavik.android.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.presenter.ForgotPasswordPresenter;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.ForgotPasswordView;

public class ForgotPasswordActivity extends BaseActivity implements ForgotPasswordView {

    public static final String TAG = "ForgotPasswordActivity";
    CuxV2AccentedButton mResentEmailButton;
    EditText mEmailEditText;
    ForgotPasswordPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_v3_forget_password);

        mPresenter = new ForgotPasswordPresenter(this, this);

        mResentEmailButton = findViewById(R.id.btn_send_activity_forgot_password);
        mEmailEditText = findViewById(R.id.et_email_activity_forgot_password);
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Re-checks after every change, so typing or deleting updates the button at once.
                checkEmail();
            }
        });

        // Prefill the email address passed in the intent
        if (getIntent().hasExtra("email")) {
            String email = getIntent().getStringExtra("email");
            // The watcher is already attached, so this setText also runs checkEmail for the
            // prefilled address.
            mEmailEditText.setText(email);
            // With the prefilled text selected, the first keystroke replaces it.
            mEmailEditText.selectAll();
        }

        mResentEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onSendReminderMail();
            }
        });

        View cancel = findViewById(R.id.tv_forgot_password_cancel);
        // The cancel view is optional in the layout. When present, it acts like the back key.
        if(cancel != null){
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        setLoginRequired(false);
        showBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks on resume, so the button matches the field, including text restored after the
        // activity is recreated.
        checkEmail();
    }

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public String getEmail() {
        // Returned untrimmed, so the presenter gets exactly what the field holds.
        return mEmailEditText.getText().toString();
    }

    @Override
    public void resetLinkSent() {
        Toast.makeText(this, R.string.cux_forget_password_toast_text_sent_activity_forgot_password, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void userNotFound() {
        Toast.makeText(this, R.string.cux_v7_user_not_found, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEmailInvalid() {
    }

    @Override
    public void resetLinkFailed() {
        Toast.makeText(this, R.string.cux_forget_password_toast_text_error_send_activity_forgot_password, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void noNetwork() {
        UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    @Override
    protected void onLoggedOut() {

    }

    @Override
    public void enableSendEmailButton(boolean enable) {
        mResentEmailButton.setEnabled(enable);
    }

    private void checkEmail() {
        boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString()).matches();
        mResentEmailButton.setEnabled(isValidEmail);
    }
}
