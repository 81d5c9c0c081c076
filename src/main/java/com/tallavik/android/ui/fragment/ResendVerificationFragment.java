/*
 * Acts as the VerifyAccountView of a VerifyAccountPresenter for resending a verification email. A
 * tap on the resend view asks the presenter to resend, and the presenter reads the address through
 * emailToResend. It then reports back through showProgress and hideProgress, which toggle a
 * spinner, and through verificationResent or verificationResendFailed, which show snackbars. The
 * presenter is created in onCreate and the views in onCreateView, and setEmail must be called
 * before a tap for a non-null address to be sent.
 */
package com.tallavik.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.presenter.VerifyAccountPresenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.VerifyAccountView;

import java.io.IOException;
import java.util.Locale;

public class ResendVerificationFragment extends Fragment implements VerifyAccountView {
    private View parent;
    private View progress;
    private View resend;
    private VerifyAccountPresenter mVerifyAccountPresenter;
    /**
     * Assigned only by setEmail and null until then; emailToResend hands this value to the
     * presenter.
     */
    private String mEmail;

    public ResendVerificationFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so it already exists when the click listener created in onCreateView
        // fires; it receives this fragment as its view.
        mVerifyAccountPresenter = new VerifyAccountPresenter(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parent = inflater.inflate(R.layout.cux_verify_fragment, null, false);

        progress = parent.findViewById(R.id.progressResend);
        resend = parent.findViewById(R.id.resend);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner's visibility serves as an in-flight flag: a tap while it is shown is
                // ignored, so a second resend is not started before the first one reports back.
                if (progress.getVisibility() == View.VISIBLE) {
                    return;
                }
                mVerifyAccountPresenter.onResendEmail();
            }
        });
        return parent;
    }

    @Override
    public void close() {

    }

    @Override
    public void showProgress(int titleId, int descriptionId, boolean enableCancel) {
        // Only the spinner is shown here; the title, description and cancel arguments are not
        // used.
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void verificationResent() {
        Snackbar.make(parent, R.string.cux_toast_text_sent_activity_verify_account, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void verificationResendFailed(Exception e) {
        // Three outcomes: an IOException gets the no-network snackbar, the exact message "User is
        // already verified." gets a language-dependent message, and anything else gets the generic
        // send-error message.
        if (e instanceof IOException) {
            UiUtils.createNoNetworkSnackbarAndShow(getActivity(), parent);
        } else if (e.getMessage() != null && e.getMessage().equals("User is already verified.")){
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            lang = lang.toLowerCase();
            // A default language code containing "en" shows the already-verified text, while for
            // example "de" falls back to the generic error text.
            if (Locale.getDefault().getLanguage().toLowerCase().contains("en")) {
                Snackbar.make(parent, R.string.email_has_bee_verified, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(parent, R.string.cux_toast_text_error_send_activity_verify_account, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(parent, R.string.cux_toast_text_error_send_activity_verify_account, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public String emailToResend() {
        return mEmail;
    }

    /**
     * hide and show toggle the whole inflated root, so they need onCreateView to have run.
     */
    public void hide() {
        parent.setVisibility(View.GONE);
    }

    public void show() {
        parent.setVisibility(View.VISIBLE);
    }

    public void setEmail(String email) {
        mEmail = email;
    }
}
