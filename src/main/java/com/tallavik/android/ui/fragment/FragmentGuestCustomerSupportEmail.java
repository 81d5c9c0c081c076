/*
 * Shows an alert dialog with one e-mail field whose title, message and negative-button text depend
 * on whether the host activity says the address is optional. Save validates the trimmed text and
 * writes it to the configuration preferences under "supportEmail". It then dismisses the dialog
 * and calls the host's onEmailSaved. An invalid address keeps the dialog open with a field error.
 * A back press and the negative button both end in onCancel, which forwards to the host.
 */
package com.tallavik.android.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tallavik.android.auth.model.CredentialsModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.R;

/**
 * Asks a guest for the e-mail address support should answer to. A valid address is stored as
 * "supportEmail" (as the primer's e-mail prompt does) and handed to the host, a
 * GuestSupportEmailInterface; cancelling tells the host too.
 */
public class FragmentGuestCustomerSupportEmail extends DialogFragment {

    /**
     * Implemented by the host activity; isEmailOptional is read once, while the dialog is built.
     */
    public interface GuestSupportEmailInterface {
        void onCancel();

        boolean isEmailOptional();

        void onEmailSaved(String email);
    }

    /**
     * Null when the fragment is not attached or its activity does not implement the interface, so
     * every caller null-checks the result.
     */
    private GuestSupportEmailInterface host() {
        return getActivity() instanceof GuestSupportEmailInterface ? (GuestSupportEmailInterface) getActivity() : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText email = new EditText(requireContext());
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setHint(R.string.cux_email);
        // Without a host the address is treated as required. A host returning true gives the "need
        // a reply" texts and a Skip button; false or no host gives "let us contact you" and
        // Cancel.
        boolean optional = host() != null && host().isEmailOptional();
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(optional ? R.string.cux_need_a_reply : R.string.cux_let_us_contact_you)
                .setMessage(optional ? R.string.cux_if_you_want_to_hear_back : R.string.cux_share_your_email_so)
                .setView(email)
                .setPositiveButton(R.string.account_dialog_save, null)
                .setNegativeButton(optional ? R.string.cux_skip : R.string.cancel, null)
                .create();
        // The button views exist only once the dialog is shown. Replacing the positive button's
        // click listener here stops AlertDialog's automatic dismiss, which the builder's null
        // listener would still trigger.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Save closes the dialog only for a valid address.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = email.getText().toString().trim();
                        if (!CredentialsModel.ValidateEmail(value)) {
                            email.setError(getString(R.string.cux_v4_invalid_email));
                            return;
                        }
                        ConfigurationHelper.getInstance(getContext()).getPreferences().edit().putString("supportEmail", value).commit();
                        // Looked up before dismiss(), so the callback does not depend on the
                        // fragment still being attached afterwards.
                        GuestSupportEmailInterface host = host();
                        dismiss();
                        if (host != null) host.onEmailSaved(value);
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (host() != null) host().onCancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The negative button cancels, so the host hears about it like a back press.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // Runs after super.onStart() has shown the dialog, so the button exists. Calling
            // cancel() rather than dismiss() is what makes DialogFragment's onCancel run.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }
}
