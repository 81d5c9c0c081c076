/*
 * Carries out the two-factor login step for certificate accounts and returns either the OTP token
 * or the exception that stopped it. executeLogin picks the SMS or the authenticator endpoint from
 * isAlternativeMethod and isPhone. It keeps the returned uuid, OTP and session token in superclass
 * fields. Those three values are then used to create and save the signed-certificate account.
 */
package com.tallavik.android.auth.certificate;

import android.accounts.Account;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.tallavik.android.auth.model.ConflictWithAccountManagerStorageException;
import com.tallavik.android.auth.presenter.OOBETFAInputPresenter;
import com.tallavik.android.auth.view.OOBEView;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.models.AuthData;

public class CertTFAInputPresenter extends OOBETFAInputPresenter {

    public CertTFAInputPresenter(Context context, OOBEView view, Requires2FaException ex) {
        super(context, view, ex);
    }

    private static final String TAG = "CertTFAInputPresenter";

    @Override
    protected Object executeLogin(boolean backup, boolean isPhone, String userInput, String consentKey) {
        Object o;
        String thisMachineId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            AuthData authData = null;
            // In alternative mode, isPhone picks the authenticator endpoint with mAuthGeneratedId,
            // and otherwise the SMS endpoint with mpPhoneGeneratedId. Both calls pass null as the
            // last argument.
            if (isAlternativeMethod) {
                if (isPhone)
                    authData = CertAuthenticationModel.getInstance().login2FAAuthenticator(backup, userInput, mAuthGeneratedId, thisMachineId, null);
                else
                    authData = CertAuthenticationModel.getInstance().login2FASMS(backup, userInput, mpPhoneGeneratedId, thisMachineId, null);
            } else {
                if (isPhone)
                    try {
                        authData = CertAuthenticationModel.getInstance().login2FASMS(backup, userInput, mTransactionid, thisMachineId, mAuthId);
                    } catch (Requires2FaException ex) {
                        Log.e(TAG, Log.getStackTraceString(ex));
                        Log.e("certTFAInputPresenter", ex.getMessage());

                        // A fresh transaction id from the server replaces the stored one, so the
                        // next SMS attempt uses it. The failure then surfaces as
                        // InvalidTokenException.
                        if (ex.getTransactionId() != null)
                            mTransactionid = ex.getTransactionId();
                        throw new InvalidTokenException();
                    }
                else
                    authData = CertAuthenticationModel.getInstance().login2FAAuthenticator(backup, userInput, mAuthId, thisMachineId, mTransactionid);
            }

            if (authData != null) {
                mLastUUID = authData.getUuid();
                mLastTotp = authData.getOTPToken();
                mLastCopToken = authData.getSessionToken();

                // A null saved account becomes ConflictWithAccountManagerStorageException, and a
                // null authData becomes InvalidTokenException.
                Account savedAccount = createSignedCertCopToken(mLastCopToken, mLastUUID, consentKey, null, null, mLastTotp);
                if (savedAccount != null)
                    o = mLastTotp;
                else
                    throw new ConflictWithAccountManagerStorageException("cant save to account manager");
            } else {
                throw new InvalidTokenException();
            }
        } catch (Exception ex) {
            o = ex;
            Log.e(TAG, Log.getStackTraceString(ex));
        }

        return o;
    }

}
