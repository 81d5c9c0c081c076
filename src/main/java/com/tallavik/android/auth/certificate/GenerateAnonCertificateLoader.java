/*
 * Produces an anonymous certificate on a loader thread and reports the outcome as one Object that
 * callers must inspect by type. If the shared certificate model already holds an anonymous
 * certificate, the load returns Boolean true without generating anything. Otherwise it generates
 * and saves a certificate, pauses briefly and returns the CertModel. Most failures come back as
 * exception objects rather than being thrown.
 */
package com.tallavik.android.auth.certificate;

import android.content.Context;
import android.util.Log;

import com.tallavik.android.auth.certificate.exceptions.CannotGenerateCertException;
import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;
import com.tallavik.android.auth.loaders.BaseTaskLoader;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.WSException;

import java.io.IOException;

import org.json.JSONException;

public class GenerateAnonCertificateLoader extends BaseTaskLoader<Object> {
    private static final String TAG = "GenerateAnonCertLoader";
    SynapseAuthenticationModel mSynapseAuthenticationModel;
    CertAuthenticationModel mCertAuthenticationModel;
    public GenerateAnonCertificateLoader(final Context context) {
        super(context);
        mSynapseAuthenticationModel = ModelCache.getInstance(context).getAuthenticationModel();
        mCertAuthenticationModel = CertAuthenticationModel.getInstance();
    }

    @Override
    public Object loadInBackground() {

        // An existing anonymous certificate ends the load early, and the caller gets Boolean true
        // instead of a CertModel, so result handling must accept both types.
        if (mCertAuthenticationModel.hasAnon()){
            return true;
        }


        try {
            long time = System.currentTimeMillis();
            CertModel aonCert;
            // Generation and saving happen in this single call, and the elapsed milliseconds are
            // logged next.
            aonCert = CertAuthenticationModel.getInstance().generateAonCertAndSave();
            Log.d("GenerateAnonCert", "generating certificate time:" + (System.currentTimeMillis() - time));
            try {
                // The load pauses 500 ms before returning, and if interrupted it restores the
                // interrupt flag so the thread still sees the cancellation request.
                Thread.sleep(500);
            }catch (InterruptedException e2){
                Log.e(TAG, Log.getStackTraceString(e2));
                Thread.currentThread().interrupt();
            }

            return aonCert;

        } catch (SecurityException ex){
            // SecurityException is returned as it is, with no logging, unlike the other failures.
            return ex;
        } catch (WSException | JSONException | IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // Network, JSON and I/O errors are wrapped so the caller sees one exception type that
            // keeps the original message.
            return new CannotGenerateCertException(e.getMessage());
        } catch (UsageException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // UsageException is the only failure here that is thrown, so it escapes
            // loadInBackground instead of being delivered as a result.
            throw new CustomRuntimeException("Taronga dong");
        } catch (UnauthorizedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        }

    }
    @Override
    public void deliverResult(final Object data) {
        super.deliverResult(data);

    }
}
