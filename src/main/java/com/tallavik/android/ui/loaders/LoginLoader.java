/*
 * Signs in with email and password on a background thread and returns either the model's login
 * result or the caught exception as a single Object, so the receiver tells success from each
 * failure by its type. Without an email or a password it returns null, which deliverResult drops,
 * so nothing is delivered.
 */
package com.tallavik.android.ui.loaders;

import android.content.Context;
import android.provider.Settings;

import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.LoginIDNotVerifiedException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;

import java.io.IOException;

public class LoginLoader extends BaseTaskLoader<Object> {
    private final SynapseAuthenticationModel mAuthModel;

    private final String mEmail;
    private final String mPassword;
    private String mMachineId;
    private String mTosReadToken;
    private String mTosFinalToken;

    public LoginLoader(Context context, SynapseAuthenticationModel authModel, String email, String password, String tosReadToken, String tosFinalToken) {
        super(context);
        mAuthModel = authModel;
        mEmail = email;
        mPassword = password;
        mTosReadToken = tosReadToken;
        mTosFinalToken = tosFinalToken;
        // The device's secure Android ID is read once here and sent with every login attempt as
        // the machine ID.
        mMachineId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public Object loadInBackground() {
        if (mEmail != null && mPassword != null) {
            try {
                return mAuthModel.LoginWithEmail(mEmail, mPassword, mMachineId, mTosReadToken, mTosFinalToken);
            }
            catch (LoginIDNotVerifiedException e) {
                // Only the registration key is carried over into the returned exception.
                return new LoginIDNotVerifiedException(e.GetRegistrationKey());
            }
            catch (Requires2FaException e2fa) {
                return e2fa;
            }
            catch (IOException e) {
                return e;
            }
            catch (RequiresTOSException ex) {
                return ex;
            }
            catch (Exception ex) {
                // Any other failure is also returned rather than thrown, so a load with
                // credentials always completes with a value.
                return ex;
            }
        }
        return null;
    }

    @Override
    public void deliverResult(Object data) {
        if (data != null) {
            super.deliverResult(data);
        }
    }
}
