/*
 * Asks the certificate authentication model on a background thread to send the verification email
 * again, using the registration key when one was given and the email address otherwise. The
 * model's return value or any caught exception becomes the result, and a null result is not
 * delivered.
 */
package com.tallavik.android.ui.loaders;

import android.content.Context;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;

public class ResendEmailLoader extends BaseTaskLoader<Object> {
    private static final String TAG = "SSOLoginLoader";
    private final SynapseAuthenticationModel mAuthModel;
    private final Context mContext;
    private String mEmail;
    private final String mRegistrationKey;

    public ResendEmailLoader(Context context, SynapseAuthenticationModel authModel, String registrationKey, String email) {
        super(context);
        mContext = context;
        mAuthModel = authModel;
        mEmail = email;
        mRegistrationKey = registrationKey;
    }

    @Override
    public Object loadInBackground() {
        try {
            // A non-null registration key takes precedence, so the email address is used only when
            // the key is null.
            if (mRegistrationKey != null)
                return CertAuthenticationModel.getInstance().ResendVerificationEmailWithRegistrationKey(mRegistrationKey);
            else
                return CertAuthenticationModel.getInstance().ResendVerificationEmail(mEmail);
        }
        catch (Exception ex) {
            // Failures are logged and returned as the result, so the receiver must check the type
            // of what it gets.
            Log.e("exceptionCaught", "exception:" + ex.getMessage());
            return ex;
        }
    }

    @Override
    public void deliverResult(Object data) {
        if (data != null) {
            super.deliverResult(data);
        }
    }
}
