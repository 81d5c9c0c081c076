/*
 * Builds an alert with a decline button and a cancel button, and only decline calls the host's
 * decline(). Every way the dialog closes, by button or by back, ends in onDismiss, which calls
 * dimiss(). So after a decline the host gets decline() first and then dimiss(). Hosts that do not
 * implement DeclineDialogListener get neither.
 */
package com.tallavik.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tallavik.android.ui.R;

/**
 * Asks whether the user really declines the terms; the host activity (a DeclineDialogListener)
 * is told the answer.
 */
public class DeclineAgreement extends DialogFragment {

    public interface DeclineDialogListener {
        void decline();

        void dimiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cux_decline_agreement_message)
                .setPositiveButton(R.string.cux_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof DeclineDialogListener) {
                            ((DeclineDialogListener) getActivity()).decline();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after cancel and back as well, not only after decline.
        if (getActivity() instanceof DeclineDialogListener) {
            ((DeclineDialogListener) getActivity()).dimiss();
        }
    }
}
