/*
 * Keeps the codes in the fragment arguments and builds an alert dialog that lists them one per
 * line, with a copy button and a done button. Back and outside taps do not cancel the dialog, so
 * one of the buttons closes it. onDismiss then calls the host activity if it implements
 * OnBackupCodeListener.
 */
package com.tallavik.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.tallavik.android.ui.R;

import java.util.ArrayList;

/**
 * Shows newly generated backup codes once, with a copy action. Closing it tells the host (an
 * OnBackupCodeListener), which then completes the sign-in.
 */
public class BackupCodeFragment extends DialogFragment {
    private static final String KEY_CODES = "codes";

    public interface OnBackupCodeListener {
        void onDialogDismised();
    }

    public static BackupCodeFragment newInstance(ArrayList<String> codes) {
        BackupCodeFragment fragment = new BackupCodeFragment();
        Bundle args = new Bundle();
        // Stored in the arguments, not in a field, so the codes survive the fragment being
        // recreated.
        args.putStringArrayList(KEY_CODES, codes);
        fragment.setArguments(args);
        return fragment;
    }

    private String codesText() {
        ArrayList<String> codes = getArguments() != null ? getArguments().getStringArrayList(KEY_CODES) : null;
        // Returns empty text when the arguments or the list are missing. The same text goes to
        // both the message and the clipboard.
        return codes == null ? "" : TextUtils.join("\n", codes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cux_backup_codes)
                .setMessage(codesText())
                .setNeutralButton(R.string.cux_copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Puts the codes on the clipboard. As with any alert dialog button, the
                        // click also closes the dialog and leads to onDismiss.
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.cux_backup_codes), codesText()));
                    }
                })
                .setPositiveButton(R.string.done, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A host that does not implement the listener is skipped without notice.
        if (getActivity() instanceof OnBackupCodeListener) {
            ((OnBackupCodeListener) getActivity()).onDialogDismised();
        }
    }
}
