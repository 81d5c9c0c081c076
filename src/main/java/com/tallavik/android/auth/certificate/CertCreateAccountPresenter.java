/*
 * Registers a user and then obtains a signed certificate for the new email and password, recording
 * the sign-up method in the shared preferences. When `isUpgrade` is true, the registration carries
 * the anonymous session's uuid and JWT token. That path requires such a token to exist and no
 * authenticated certificate to be active. Failures come back as the returned object rather than
 * being thrown, so the caller tells success from failure by the type of the result.
 */
package com.tallavik.android.auth.certificate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.presenter.OOBECreateAccountPresenter;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.auth.view.OOBEiCreateAccountView;
import com.tallavik.android.core.UsageException;

public class CertCreateAccountPresenter extends OOBECreateAccountPresenter
{
    public CertCreateAccountPresenter(Context context, OOBEiCreateAccountView loginView) {
        super(context, loginView);
    }
    @Override
	protected Object executeCreateAccount(boolean isUpgrade, String email, String password, String pin, String tosReadTokenKey, String tosConsentKey) {
		Object result = null;

		SynapseAuthenticationModel am = ModelCache.getInstance(mContext).getAuthenticationModel();
		try
		{
			// The upgrade path reuses the anonymous login: its uuid and token are passed as the
			// last two arguments of `v2RegisterUser`, while a plain sign-up passes null for both.
			if(isUpgrade)
			{
				String token = CertAuthenticationModel.getInstance().getLoggedInJWTToken();
				String uuid = CertAuthenticationModel.getInstance().getLoggedInUUid();

				if(TextUtils.isEmpty(token))
				{
					// The error is returned, not thrown, so the caller receives it through the
					// same channel as a failed registration.
					return new UsageException("this flow is only for anon user. Mkit usage problem");
				}

				if(CertAuthenticationModel.getInstance().hasActiveAuthenticatedCert())
				{
					return new UsageException("This flow is only for anon upgrade. mkit usage problem");
				}

				am.v2RegisterUser(email,password,false,pin,null,tosReadTokenKey,tosConsentKey,uuid,token);
			}
			else
			{
				am.v2RegisterUser(email,password,false,pin,null,tosReadTokenKey,tosConsentKey,null,null);
			}
			// The certificate is requested only after registration succeeded; if `v2RegisterUser`
			// throws, control goes straight to the catch block and no certificate or preference is
			// written.
			result = createSignedCertEmailPassword(email, password, null, tosReadTokenKey, tosConsentKey);

			// The preference is written after the certificate exists, and `commit` writes it
			// synchronously, so a later reader of "AUTHENTICATION_METHOD" sees SIGNUP once this
			// method returns a non-exception result.
			SharedPreferences.Editor e = ConfigurationHelper.getInstance(mContext).getPreferences().edit();
			String method =AUTHENTICATION_METHOD.SIGNUP.toString();
			e.putString("AUTHENTICATION_METHOD", method);
			e.commit();

		}
		catch (Exception e)
		{
			return e;
		}
		return result;
	}
}
