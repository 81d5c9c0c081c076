/*
 * Checks in the background whether the active certificate account's certificate has passed its
 * stored expiry, and renews it if so. The renewal asks the certificate model for a new certificate
 * with the logged-in JWT. It then writes the signed certificate, its padded expiry and the refresh
 * time into the account's AccountManager user data.
 */
package com.tallavik.android.auth.certificate;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.tallavik.android.auth.certificate.exceptions.CannotGenerateCertException;
import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;
import com.tallavik.android.auth.loaders.BaseTaskLoader;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.WSException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCertificateIfNeedRenewingLoader extends BaseTaskLoader<Object> {
    private static final String TAG = "CheckCertIfNeedRenewing";

    /**
     * Holds the CertAuthenticationModel singleton taken at construction.
     */
    CertAuthenticationModel mCertAuthenticationModel;

    public CheckCertificateIfNeedRenewingLoader(Context context) {
        super(context);
        mCertAuthenticationModel = CertAuthenticationModel.getInstance();

    }

    /**
     * Returns null when there is no active certificate account, when the login is anonymous, or
     * when the expiry has not passed. It returns true after a renewal, a
     * CannotGenerateCertException for web-service, JSON or IO failures, and the
     * UnauthorizedException itself when authorization fails.
     */
    @Override
    public Object loadInBackground() {
        long now = System.currentTimeMillis();
        Object result = null;
        Account activeAccount = CertAuthenticationModel.getInstance().getActiveAccountWithCert();

        if (activeAccount != null) {
            if (CertAuthenticationModel.getInstance().isCertLoggedInAnon()) {
                return null;
            }

            AccountManager am = (AccountManager) getContext().getSystemService(Context.ACCOUNT_SERVICE);
            // A missing or non-numeric stored expiry makes Long.parseLong throw
            // NumberFormatException, which is not caught here.
            long lastCertExpiry = Long.parseLong(am.getUserData(activeAccount, "com.tallavik.cux.base.LONG_LAST_CERT_EXPIRY"));

            // An expiry equal to the current time already counts as expired.
            if (now >= lastCertExpiry) {
                CertModel certModel = new CertModel(am, activeAccount);
                {
                    try {
                        String loggedInJWTToken = mCertAuthenticationModel.getLoggedInJWTToken();
                        // The validity argument works out to 356 * 24 * 60 * 60 = 30758400.
                        String resultJSON = mCertAuthenticationModel.updateCert(loggedInJWTToken, 356 * 24 * 60 * 60L, true, true, false, null);

                        JSONObject rootObject = new JSONObject(resultJSON);
                        // If the response has no "cert" field, getString throws JSONException
                        // before any user data is written, so the stored certificate and expiry
                        // stay as they were.
                        String base64Cert = rootObject.getString("cert");
                        certModel.setSignedCert(base64Cert);
                        am.setUserData(activeAccount, "com.tallavik.account.sso.cert.signedcert", certModel.getSignedCert());
                        am.setUserData(activeAccount, "com.tallavik.cux.base.LONG_LAST_CERT_EXPIRY", certModel.getPaddedExpiry() + "");
                        am.setUserData(activeAccount, "com.tallavik.cux.base.LONG_LAST_CERT_REFRESH", System.currentTimeMillis() + "");

                        result = true;
                    } catch (WSException | JSONException | IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                        result = new CannotGenerateCertException(e.getMessage());
                    } catch (UsageException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                        // A UsageException is not returned as a result. It is rethrown unchecked
                        // and ends the load.
                        throw new CustomRuntimeException("Taronga dong");
                    } catch (UnauthorizedException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                        result = e;
                    }
                }
            }
        }// end if active account

        return result;
    }

    @Override
    public void deliverResult(Object data) {
        super.deliverResult(data);
        if (data != null && data instanceof AccountAndBundleModel) {
            AccountManager am = (AccountManager) getContext().getSystemService(Context.ACCOUNT_SERVICE);
            AccountAndBundleModel model = (AccountAndBundleModel) data;
            am.addAccountExplicitly(model.mAccount, null, model.getBundle());
        }

    }

}
