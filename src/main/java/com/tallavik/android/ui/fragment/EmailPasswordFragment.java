/*
 * Shows an email field and a password field, animates them in, and reports their state to
 * registered listeners. Each keystroke goes through a text watcher into onFieldUpdated, which
 * refreshes a filled flag per field and sends the combined result, plus the raw password text, to
 * the validation listener. The password rules must be set through setPasswordRules before typing
 * for the password check to use them, and every method that touches the views needs onCreateView
 * to have run first, since injectViews assigns them there. Pressing Done or Go on the password
 * keyboard calls the done-action listener.
 */
package com.tallavik.android.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.tallavik.android.auth.model.CredentialsModel;
import com.tallavik.android.auth.model.PasswordRuleModel;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.view.DoneActionFired;
import com.tallavik.android.ui.view.EmailPasswordFieldsValidation;
import com.tallavik.android.ui.view.EmailPasswordView;

/**
 * Fragment consisting of email and password edit texts.
 */
public class EmailPasswordFragment extends Fragment implements EmailPasswordView {

    private static final String TAG = "EmailPasswordFragment";

    public EditText mEmail;
    public EditText mPassword;
    ImageView mEmailBlackBarImageView;
    ImageView mPassBlackBarImageView;
    ImageView mShowPasswordImageView;
    AppCompatTextView mEmailTextView;
    AppCompatTextView mPasswordTextView;
    /**
     * Both flags start false and change only when their field's text changes, so the combined
     * result stays false until each field has been edited at least once.
     */
    private boolean mEmailFilled;
    private boolean mPasswordFilled;
    private PasswordRuleModel[] mPasswordRules;

    /**
     * onTextChanged fires after every change, so validation runs per keystroke, deletions
     * included.
     */
    private TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onFieldUpdated(mPassword.getId(), s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mEmailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onFieldUpdated(mEmail.getId(), s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private DoneActionFired mDoneActionListener;
    EmailPasswordFieldsValidation mOnValidationListener;

    private void injectViews(View v) {
        mEmail = (EditText) v.findViewById(R.id.email_et);
        mPassword = (EditText) v.findViewById(R.id.password_et);
        mEmailBlackBarImageView = (ImageView) v.findViewById(R.id.iv_email_black_bar);
        mPassBlackBarImageView = (ImageView) v.findViewById(R.id.iv_pass_black_bar);
        mShowPasswordImageView = (ImageButton) v.findViewById(R.id.ib_show_password);
        mEmailTextView = (AppCompatTextView) v.findViewById(R.id.iv_email_text);
        mPasswordTextView = (AppCompatTextView) v.findViewById(R.id.iv_password_text_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cux_fragment_email_password, container, false);
        injectViews(view);
        // Each view loads its own Animation instance rather than sharing one.
        Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.cux_slide_in_left);
        mEmailBlackBarImageView.startAnimation(slideInAnimation);
        Animation emailAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cux_fade_in);
        mEmailTextView.startAnimation(emailAnimation);
        Animation emailEditTextAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.cux_fade_in);
        mEmail.startAnimation(emailEditTextAnimation);

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId ==
                        EditorInfo.IME_ACTION_GO) {
                    if (mDoneActionListener != null) {
                        mDoneActionListener.onDoneActionFired();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the listener is called.
                return false;
            }
        });

        Animation showPasswordAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.cux_fade_in_delay);
        mShowPasswordImageView.startAnimation(showPasswordAnimation);
        Animation passwordAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.cux_fade_in);
        mPasswordTextView.startAnimation(passwordAnimation);
        Animation passBarAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.cux_slide_in_left_delayed);
        mPassBlackBarImageView.startAnimation(passBarAnimation);
        mShowPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPasswordClicked();
            }
        });

        mPassword.addTextChangedListener(mPasswordTextWatcher);
        mEmail.addTextChangedListener(mEmailTextWatcher);

        return view;
    }

    //Methods required to implement the EmailPasswordView interface.
    @Override
    public String getEmail() {
        // Trims leading and trailing whitespace, so the returned value can be shorter than the
        // text the filled check in onFieldUpdated saw.
        return mEmail.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // The password is trimmed as well, so spaces at either end are never returned.
        return mPassword.getText().toString().trim();
    }

    @Override
    public String getToSReadToken() {
        // Both token getters return null in this fragment.
        return null;
    }

    @Override
    public String getTosFinalToken() {
        return null;
    }

    public void setOnValidationListener(EmailPasswordFieldsValidation emailPasswordValidation) {
        mOnValidationListener = emailPasswordValidation;
    }

    public void showPasswordClicked() {
        // Selection is read before the input type changes and restored after, because setInputType
        // can move the cursor; this keeps the caret or highlighted range where the user left it.
        int previousCursorStartPosition = mPassword.getSelectionStart();
        int previousCuroserEndPosition = mPassword.getSelectionEnd();

        // Compares the whole input type with the visible-password value set below, so any
        // other type, including the layout's starting one, counts as hidden and switches to
        // visible.
        if (mPassword.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
            mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mShowPasswordImageView.setImageResource(R.drawable.ic_show_password_white);
        } else {
            mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mShowPasswordImageView.setImageResource(R.drawable.ic_show_password_off_white);
        }
        mPassword.setSelection(previousCursorStartPosition, previousCuroserEndPosition);
    }

    public void setEmailNonEditable(String email) {
        // setText fires the email watcher, so mEmailFilled becomes true for a non-empty email and
        // the combined result is re-sent before the field is locked.
        mEmail.setText(email);
        // TYPE_NULL stops the keyboard from editing the field; focus then moves to the password
        // field so it can be typed straight away.
        mEmail.setInputType(InputType.TYPE_NULL);
        mEmail.setTextColor(Color.parseColor("#999999"));
        mPassword.requestFocusFromTouch();
        mPassword.requestFocus();
    }

    public void resetToNormalMode() {
        // Restores white text and the email input type, but leaves the current text and focus
        // unchanged.
        mEmail.setTextColor(Color.parseColor("#FFFFFF"));
        mEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
    }

    private void onFieldUpdated(int fieldId, String text) {
        // Dispatches on the view id the watcher passed in; any other id only re-sends the current
        // combined result.
        if (fieldId == R.id.password_et) {
            // The password flag comes from the rule check, while the email flag needs only
            // non-empty, untrimmed text, so a single space counts as filled.
            mPasswordFilled = CredentialsModel.ValidatePassword(text, mPasswordRules);
            if (mOnValidationListener != null) {
                // The raw text is sent before the combined result, so listeners see the text
                // first.
                mOnValidationListener.onPasswordTextChanged(text);
            }
        } else if (fieldId == R.id.email_et) {
            mEmailFilled = (text != null) && !text.isEmpty();
        }
        if (mOnValidationListener != null) {
            // Both fields must pass; for example email "a" with an empty password gives true &
            // false, reporting false.
            mOnValidationListener.onValidationUpdated(mEmailFilled & mPasswordFilled);
        }
    }

    public void setDoneActionListener(DoneActionFired doneActionFired) {
        mDoneActionListener = doneActionFired;
    }

    public boolean doesEmailHaveFocus() {
        return mEmail.hasFocus();
    }

    public boolean doesPasswordHaveFocus() {
        return mPassword.hasFocus();
    }

    /**
     * Only stored; existing password text is not re-checked until it next changes.
     */
    public void setPasswordRules(PasswordRuleModel[] passwordRules) {
        mPasswordRules = passwordRules;
    }
}
