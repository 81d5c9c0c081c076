/*
 * Builds a list dialog of recovery options from the ids packed into its arguments; a null id
 * leaves its option out. Options that switch methods tell the RecoveryResultListener and close the
 * dialog. Resending the SMS and sending the recovery e-mail go through RecoverTFAPresenter, which
 * reports back through the RecoverTFAView methods here; the list is disabled while a request is
 * busy, and the dialog closes on success.
 */
package com.tallavik.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.presenter.RecoverTFAPresenter;
import com.tallavik.android.ui.view.RecoverTFAView;

import java.util.ArrayList;
import java.util.List;

/**
 * "Choose a different method" during two-factor sign-in: resend the SMS, switch to the backup
 * phone or authenticator, enter a backup code, or have a recovery e-mail sent. The choice goes to
 * the RecoveryResultListener.
 */
public class TwoFactorRecoveryDialog extends DialogFragment implements RecoverTFAView {

    public interface RecoveryResultListener {
        void magicCodeRecoveryMode();

        void backupAuth(String authId);

        void backupSMS(String transactionId);

        void emailRecoverySent();

        void resendSMSSuccessFul(String transactionId);
    }

    /**
     * Argument keys; a null string under a key means that option is not offered.
     */
    private static final String KEY_TRANSACTION_ID = "transactionId";
    private static final String KEY_AUTH_ID = "authId";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_REMAINING = "remainingCodes";
    private static final String KEY_BACKUP_PHONE_ID = "backupPhoneId";
    private static final String KEY_BACKUP_AUTH_ID = "backupAuthId";

    /**
     * Not saved with the arguments, so a dialog the system recreates has no listener until the
     * host sets it again; each call checks it for null, so choices that only notify it then just
     * close the dialog.
     */
    private RecoveryResultListener mRecoveryResultListener;
    private RecoverTFAPresenter mPresenter;

    /**
     * Shared builder for the three factories. A remainingCodes above 0 offers the backup-code
     * option unless the dialog is in backup mode.
     */
    private static TwoFactorRecoveryDialog create(String transactionId, String authId, String email, String phone,
                                                  int remainingCodes, String backupPhoneId, String backupAuthId) {
        TwoFactorRecoveryDialog dialog = new TwoFactorRecoveryDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TRANSACTION_ID, transactionId);
        args.putString(KEY_AUTH_ID, authId);
        args.putString(KEY_EMAIL, email);
        args.putString(KEY_PHONE, phone);
        args.putInt(KEY_REMAINING, remainingCodes);
        args.putString(KEY_BACKUP_PHONE_ID, backupPhoneId);
        args.putString(KEY_BACKUP_AUTH_ID, backupAuthId);
        dialog.setArguments(args);
        return dialog;
    }

    /** Signing in with an SMS code; the authenticator is offered when hasAuthBackup. */
    public static TwoFactorRecoveryDialog createDialogForSMS(String transactionId, String phone, String email, int remainingCodes,
                                                             boolean hasAuthBackup, String backupAuthId) {
        // The SMS flow has no authId, so the recovery e-mail uses the transaction id. Passing
        // false for hasAuthBackup drops the authenticator option whatever backupAuthId holds.
        return create(transactionId, null, email, phone, remainingCodes, null, hasAuthBackup ? backupAuthId : null);
    }

    /** Signing in with an authenticator code; the phone is offered when hasSmsBackup. */
    public static TwoFactorRecoveryDialog createDialogForAuthenticator(String authId, String email, int remainingCodes,
                                                                       boolean hasSmsBackup, String backupPhoneId) {
        // No transactionId here, so resend is never offered, and the recovery e-mail uses authId.
        return create(null, authId, email, null, remainingCodes, hasSmsBackup ? backupPhoneId : null, null);
    }

    /** Signing in with a backup code; the phone and authenticator are offered when known. */
    public static TwoFactorRecoveryDialog createDialogForBackup(String authId, String transactionId, String email, String phone,
                                                                int remainingCodes, String backupPhoneId, String backupAuthId) {
        TwoFactorRecoveryDialog dialog = create(transactionId, authId, email, phone, remainingCodes, backupPhoneId, backupAuthId);
        // Marks backup mode, which hides the resend and backup-code options; phone and
        // authenticator still appear when their ids are set.
        dialog.getArguments().putBoolean("backup", true);
        return dialog;
    }

    public void setmRecoveryResultListener(RecoveryResultListener listener) {
        mRecoveryResultListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new presenter is made each time the dialog is built, tied to the current activity and
        // to this view.
        mPresenter = new RecoverTFAPresenter(getActivity(), this);
        final Bundle args = getArguments();
        final boolean backup = args.getBoolean("backup");
        final String transactionId = args.getString(KEY_TRANSACTION_ID);
        final String authId = args.getString(KEY_AUTH_ID);
        final String backupPhoneId = args.getString(KEY_BACKUP_PHONE_ID);
        final String backupAuthId = args.getString(KEY_BACKUP_AUTH_ID);
        // labels and actions are filled in step, so the label at position n runs the action at n.
        final List<String> labels = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();
        // Example: an SMS dialog with 3 codes left and hasAuthBackup true lists resend, use
        // authenticator, use backup code and send recovery e-mail, in that order. An authenticator
        // dialog with 0 codes and no SMS backup lists only the recovery e-mail.
        if (!backup && transactionId != null) {
            labels.add(getString(R.string.cux_v2_resend_code));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    // No dismiss here: the dialog stays open until resendSMSSuccessful reports the
                    // new transaction id.
                    mPresenter.resendSMS(transactionId);
                }
            });
        }
        if (backupPhoneId != null) {
            labels.add(getString(R.string.cux_tfa_use_phone));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    if (mRecoveryResultListener != null) mRecoveryResultListener.backupSMS(backupPhoneId);
                    // Closes with dismissAllowingStateLoss, which does not throw if the activity's
                    // state has already been saved.
                    dismissAllowingStateLoss();
                }
            });
        }
        if (backupAuthId != null) {
            labels.add(getString(R.string.cux_tfa_use_authenticator));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    if (mRecoveryResultListener != null) mRecoveryResultListener.backupAuth(backupAuthId);
                    dismissAllowingStateLoss();
                }
            });
        }
        if (!backup && args.getInt(KEY_REMAINING) > 0) {
            labels.add(getString(R.string.cux_tfa_use_backup_code));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    if (mRecoveryResultListener != null) mRecoveryResultListener.magicCodeRecoveryMode();
                    dismissAllowingStateLoss();
                }
            });
        }
        // authId wins when both are set, as in a backup dialog built with both ids.
        final String recoveryId = authId != null ? authId : transactionId;
        if (recoveryId != null) {
            labels.add(getString(R.string.cux_tfa_send_recovery_email));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    // The dialog stays open, as with resend, until sendEmailSuccessful closes it.
                    mPresenter.sendRecoveryEmail(recoveryId);
                }
            });
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cux_tfa_choose_a_different_method)
                .setItems(labels.toArray(new String[0]), null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Items run their action without closing, so progress and errors of a request stay visible.
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> actions.get(position).run());
        return dialog;
    }

    private void setBusy(boolean busy) {
        AlertDialog dialog = (AlertDialog) getDialog();
        // Disabling the list blocks further taps while a request runs. getDialog is null once the
        // dialog is gone, and then this does nothing.
        if (dialog != null) dialog.getListView().setEnabled(!busy);
    }

    @Override
    public void sendEmailShowProgress() {
        setBusy(true);
    }

    @Override
    public void sendEmailHideProgress() {
        setBusy(false);
    }

    @Override
    public void sendEmailSuccessful() {
        if (mRecoveryResultListener != null) mRecoveryResultListener.emailRecoverySent();
        dismissAllowingStateLoss();
    }

    @Override
    public void error(String error) {
        // Errors show as a long toast and leave the dialog open for another choice; nothing is
        // shown when the dialog is detached from an activity.
        if (getActivity() != null) Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void resendSMSShowProgress() {
        setBusy(true);
    }

    @Override
    public void resendSMSHideProgress() {
        setBusy(false);
    }

    @Override
    public void resendSMSSuccessful(String transactionId) {
        // Hands the new transaction id from the resent SMS to the listener before closing.
        if (mRecoveryResultListener != null) mRecoveryResultListener.resendSMSSuccessFul(transactionId);
        dismissAllowingStateLoss();
    }
}
