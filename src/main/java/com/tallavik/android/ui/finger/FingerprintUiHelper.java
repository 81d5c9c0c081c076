/*
 * Runs one fingerprint authentication and mirrors its progress in an icon and a status text view.
 * startListening hands this object to FingerprintManager.authenticate as its callback, and the
 * platform then calls the overridden methods, which change the icon and text. After a delay they
 * report success or a terminal error to the Callback. Help and failed-match messages are
 * temporary, because showError schedules mResetErrorTextRunnable to restore the hint.
 * stopListening cancels the request and sets mSelfCancelled, so the error that this cancellation
 * triggers is not shown.
 */
package com.tallavik.android.ui.finger;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.ui.R;

public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final AppCompatTextView mErrorTextView;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;

    /**
     * Set to true by stopListening and reset by startListening. onAuthenticationError reads it to
     * ignore the error caused by a cancel the helper issued itself.
     */
    private boolean mSelfCancelled;

    FingerprintUiHelper(FingerprintManager fingerPrintManager,
                        ImageView icon, AppCompatTextView errorTextView, Callback callback) {
        mFingerprintManager = fingerPrintManager;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
    }

    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Does nothing when there is no sensor or no enrolled fingerprint, so a caller that needs to
     * know should check isFingerprintAuthAvailable first. A new CancellationSignal is made on each
     * call because a cancelled signal stays cancelled.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }

    /**
     * Nulling the signal makes a second call, or a call before startListening, a no-op.
     */
    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        if (!mSelfCancelled) {
            showError(errString);
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError();
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
        // Cancels any pending hint reset, so a reset due from an earlier error cannot overwrite
        // the success text during the 1300 ms before onAuthenticated.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.success_color, null));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fingerprint_success));
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated(result);
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    @Override
    public void onAuthenticationFailed() {
        showError(mIcon.getResources().getString(R.string.fingerprint_not_recognized));
    }

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.warning_color, null));
        // Removing the pending reset first makes each new message restart the full 1600 ms.
        // Otherwise an older reset could clear a newer message early.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }


    /**
     * This is a field initializer, so it runs before the constructor body and exists before any
     * callback can post it.
     */
    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.hint_color, null));
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(R.string.fingerprint_hint));
            mIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    /**
     * Callback given to the {@link FingerprintUiHelper} constructor to notify caller
     * about authentication result.
     */
    public interface Callback {

        void onAuthenticated(FingerprintManager.AuthenticationResult result);

        void onError();
    }
}
