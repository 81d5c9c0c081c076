/*
 * Exchanges a refreshed access token for a signed certificate and turns it into a saved,
 * authenticated account on a loader thread. The flow refreshes the token, creates a CSR and has it
 * signed through token login. It then reads the cert field from the JSON reply, builds a JWT from
 * it, fetches the user profile with that JWT, saves the certificate and account, derives tokens
 * and records SIGNIN as the authentication method. The result is an Account on success, null when
 * no token is available but an authenticated certificate already exists, or an exception object on
 * failure. deliverResult then grants the delivered account access to this app.
 */
package com.tallavik.android.auth.certificate;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.tallavik.android.auth.certificate.exceptions.CannotGenerateCertException;
import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;
import com.tallavik.android.auth.loaders.BaseTaskLoader;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;
import com.tallavik.android.core.TFAFailed;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.UserProfileProcessor;
import com.tallavik.android.core.WSException;
import com.tallavik.android.core.cert.CertAuthentication;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public class Legacy2_4Loader extends BaseTaskLoader<Object> {
    private static final String TAG = "Legacy2_4Loader";
    SynapseAuthenticationModel mSynapseAuthenticationModel;
    CertAuthenticationModel mCertAuthenticationModel;
    public Legacy2_4Loader(final Context context) {
        super(context);
        mSynapseAuthenticationModel = ModelCache.getInstance(context).getAuthenticationModel();
        mCertAuthenticationModel = CertAuthenticationModel.getInstance();
    }

    @Override
    public Object loadInBackground() {

        try {
            long time = System.currentTimeMillis();
            CertModel csr;
            String SignedCert;
            String jwt;
            UserDataV7 user;
            Account clientId;
            Log.d("legacyLoader", "Generating Certificate from access Token");
            String access;
            // On IOException the refresh is tried a second time. A second IOException is returned
            // as the result, and any other error from the retry becomes
            // CannotGenerateCertException.
            try {
                access = mSynapseAuthenticationModel.refreshAndGetAccessToken();
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                try {
                    access = mSynapseAuthenticationModel.refreshAndGetAccessToken();
                }catch (IOException e1){
                    Log.e(TAG, Log.getStackTraceString(e1));
                    return e1;
                }catch (Exception e1){
                    Log.e(TAG, Log.getStackTraceString(e1));
                    e1.printStackTrace();
                    return new CannotGenerateCertException("Cannot get a valid accessToken. unable to request for cert");
                }
            }catch (Exception e){
                Log.e(TAG, Log.getStackTraceString(e));
                access = null;
            }

            // Without a token, an existing authenticated certificate ends the load with null and
            // nothing new is generated; otherwise the load fails with CannotGenerateCertException.
            if (access == null){
                if (CertAuthenticationModel.getInstance().hasAuthenticatedCert()){
                    System.out.print("");
                    return null;
                }
                return new CannotGenerateCertException("Cannot get a valid accessToken. unable to request for cert");
            }
            // A fresh CSR is requested on each run, and this same CertModel later receives the
            // signed cert and is saved.
            csr = CertAuthenticationModel.getInstance().getnewCSR();
            try {
                // Two-factor, terms-of-service and failed two-factor responses are caught below,
                // and each one reduces to a null SignedCert rather than a separate result.
                SignedCert = CertAuthentication.getInstance().tokenLogin(access, null, csr.getCsr(), 30758400L, true, true, false, null);
            } catch (Requires2FaException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                SignedCert = null;
            } catch (RequiresTOSException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                SignedCert = null;
            } catch (TFAFailed tfaFailed) {
                tfaFailed.printStackTrace();
                Log.e(TAG, Log.getStackTraceString(tfaFailed));
                SignedCert = null;
            }

            // Two-factor or terms consent stopped the request: there is no certificate to read.
            if (SignedCert == null)
                return new CannotGenerateCertException("the server asked for two-factor or terms consent");
            // A reply without a cert key throws JSONException, which the outer catch turns into
            // CannotGenerateCertException.
            String cert = new JSONObject(SignedCert).getString("cert");
            //userprofile requires uuid

            csr.setSignedCert(cert);
            // The cert must be stored on the CertModel before this call, because the JWT is built
            // from that CertModel.
            jwt = CertAuthenticationModel.getInstance().buildJwtFromCert(csr, true, true, null);


            // The profile lookup needs both the CSR's UUID and the JWT just built.
            user = UserProfileProcessor.getInstance().jwtGetUserDataV7(csr.getUUid(), jwt);

            // This Account is what the load finally returns and what deliverResult grants app
            // access to.
            clientId = CertAuthenticationModel.getInstance().saveAuthenticatedCert(csr, true, user);
            // Tokens are derived from the same JWT and profile, and the permitted-apps list from
            // the authentication model is passed along with them.
            CertAuthenticationModel.getInstance().generateAndSaveTokensFromJwt(jwt, user, mSynapseAuthenticationModel.getPermittedApps());
            Log.d("legacyLoader", "generating certificate time:" + (System.currentTimeMillis() - time));
            // commit() writes synchronously on this background thread, so SIGNIN is stored before
            // the result is delivered.
            ConfigurationHelper.getInstance(getContext()).getPreferences().edit().putString("AUTHENTICATION_METHOD", AUTHENTICATION_METHOD.SIGNIN.toString()).commit();

            return clientId;
        } catch (WSException | JSONException | IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return new CannotGenerateCertException(e.getMessage());
        }catch (UsageException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // UsageException is thrown rather than returned, so it escapes the loader instead of
            // reaching deliverResult.
            throw new CustomRuntimeException("Taronga dong");
        } catch (UnauthorizedException e) {
            // Authorization, token, CopException and security failures are returned unchanged so
            // callers can react to each type.
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        }catch (InvalidTokenException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        }  catch (CopException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (GeneralSecurityException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        }
    }

    @Override
    public void deliverResult(final Object data) {
        // The code below runs after super whether the base class delivered the result or dropped
        // it because the loader was reset.
        super.deliverResult(data);
        if (data instanceof AccountAndBundleModel){
            final AccountManager am = (AccountManager) getContext().getSystemService(Context.ACCOUNT_SERVICE);
            AccountAndBundleModel ac = (AccountAndBundleModel) data;
            Account client = ac.getAccount();

            // An AccountAndBundleModel result is added to AccountManager with no password and with
            // its bundle as user data, and only then is access granted.
            am.addAccountExplicitly(client, null, ac.getBundle());
            CertAuthenticationModel.getInstance().allowAccountToUseThisApp(client);
        } else if (data instanceof Account) {
            // saveAuthenticatedCert has already added this account; only the access is granted.
            CertAuthenticationModel.getInstance().allowAccountToUseThisApp((Account) data);
        }
    }
}
