/*
 * Drives the one-time-code step of sign-in. On start it fetches the user's second-factor methods
 * in the background, picks the primary one and, for phone, asks the server to send a code at once.
 * Code requests store the returned transaction id in lastTransactionId, which sendPin later passes
 * with the typed code for e-mail and SMS; authenticator codes are checked without it. Each
 * background task reports through the OTPView on the main thread and drops its result if the host
 * Activity is finishing or destroyed. The type field, set by the setters or by initialization,
 * chooses which check sendPin performs.
 */
package com.tallavik.android.auth.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.view.OOBEView;
import com.tallavik.android.auth.view.OTPView;
import com.tallavik.android.core.InvalidOtpCode;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.SmsOtpLimitExeededException;
import com.tallavik.android.core.TfaNotSetupException;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.WSException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpPresenter extends OOBEPresenter<OTPView>
{
    /**
     * Maps the type strings found in method JSON objects to the TYPE_ constants; a string not
     * listed here makes get return null.
     */
    private static final HashMap<String, Integer> sparse = new HashMap();

    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_ATHENTICATOR = 2;

    static
    {
        sparse.put("email", TYPE_EMAIL);
        sparse.put("phone", TYPE_PHONE);
        sparse.put("authenticator", TYPE_ATHENTICATOR);
    }

    /**
     * Selects which check sendPin runs; it starts as TYPE_EMAIL (0) until a setter or the
     * initialization result changes it.
     */
    private int type;
    /**
     * Action codes for retryLastAction; ACTION_GET_AVAIALBLE_METHODS is the one handed to
     * noNetworkRetry and the only one retryLastAction acts on.
     */
    private final int ACTION_GET_AVAIALBLE_METHODS = 0, ACTION_GET_EMAIL_OTP_CODE = 1, ACTION_GET_SMS_OTP_CODE = 2;

    private boolean hasBeenInitialized = false;

    /**
     * Transaction id of the latest code request, written from task callbacks and read on sendPin's
     * worker thread, hence volatile; it stays null until a request or a limit error supplies one.
     */
    private volatile String lastTransactionId = null;

    public OtpPresenter(Context context, OOBEView view)
    {
        super(context, view);
    }

    @Override
    public void onCreate()
    {

    }

    /**
     * Asks the server to send a fresh code and keeps the returned transaction id; showdialog is
     * only passed through to resendSuccess. doInBackground returns errors instead of throwing so
     * onPostExecute can choose the view callback by exception type.
     */
    public void requestForOtpCode(final boolean showdialog)
    {
        new AsyncTask<String, String, Object>()
        {
            @Override
            protected Object doInBackground(String... params)
            {
                try
                {
                    return (CertAuthenticationModel.getInstance().requestForOTPCode());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                getView().resendShowProgress();
            }

            @Override
            protected void onPostExecute(Object data)
            {
                super.onPostExecute(data);

                // Once the Activity is going away, every view update is skipped, including hiding
                // the resend progress.
                if (mContext instanceof Activity && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()))
                    return;

                getView().resendHideProgress();

                if (data instanceof String)
                {
                    lastTransactionId = (String) data;
                    getView().resendSuccess(showdialog);
                }
                else if (data instanceof SmsOtpLimitExeededException)
                {
                    // A limit error may still carry the id of the code already sent, and keeping
                    // it lets sendPin verify that code; an empty id leaves the previous value in
                    // place.
                    SmsOtpLimitExeededException limitExeededException = (SmsOtpLimitExeededException) data;
                    if (!TextUtils.isEmpty(limitExeededException.lastTransactionID))
                        lastTransactionId = limitExeededException.lastTransactionID;
                    getView().limitExeception(((SmsOtpLimitExeededException) data).seconds);
                }
                else if (data instanceof IOException)
                {
                    getView().noNetwork();
                }
                else if (data instanceof Exception)
                {
                    getView().generalError(((Exception) data).getMessage());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setSmsType()
    {
        type = TYPE_PHONE;
    }

    public void setAuthenticatortype()
    {
        type = TYPE_ATHENTICATOR;
    }

    public void setEmailType()
    {
        type = TYPE_EMAIL;
    }

    /**
     * mView is cast to OTPView on each call.
     */
    protected OTPView getView()
    {
        return (OTPView) mView;
    }

    @Override
    public void onStart()
    {
        // Every start reloads the methods, so returning to the screen queries the server again.
        initialize();
    }

    public void initialize()
    {
        new Initialize().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Only ACTION_GET_AVAIALBLE_METHODS re-runs initialize; any other action code does nothing.
     */
    public void retryLastAction(int action)
    {
        switch (action)
        {
            case ACTION_GET_AVAIALBLE_METHODS:
                initialize();
        }
    }

    public void sendPin(final String pin)
    {
        new AsyncTask<String, String, Object>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                getView().showProgress();
            }

            @Override
            protected Object doInBackground(String... params)
            {
                try
                {
                    // Authenticator codes need no transaction id, while e-mail and SMS codes are
                    // checked against lastTransactionId, which is still null if no request has
                    // returned one yet.
                    if (type == TYPE_ATHENTICATOR)
                    {
                        return (CertAuthenticationModel.getInstance().getOtpTokenAuthenticator(pin));
                    }
                    else
                    {
                        return (CertAuthenticationModel.getInstance().getOtpTokenEmailOrSMS(lastTransactionId, pin));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object data)
            {
                super.onPostExecute(data);
                if (mContext instanceof Activity && (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()))
                    return;

                getView().hideProgress();

                // A String result is the token given to otpSuccess; InvalidOtpCode is tested
                // before the generic branch so a wrong code gets its own callback.
                if (data instanceof String)
                {
                    getView().otpSuccess((String) data);
                }
                else if (data instanceof InvalidOtpCode)
                {
                    getView().onTFAFailedInvalidCode();
                }
                else if (data instanceof IOException)
                {
                    getView().noNetwork();
                }
                else if (data instanceof Exception)
                {
                    getView().generalError(((Exception) data).getMessage());
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the method list and returns either a list of JSON method objects or one of four caught
     * exception types for onPostExecute to dispatch.
     */
    private class Initialize extends AsyncTask<String, String, Object>
    {
        @Override
        protected Object doInBackground(String... strings)
        {
            List<JSONObject> list = new ArrayList();
            try
            {
                try
                {
                    return (CertAuthenticationModel.getInstance().getAvailableTFaMethod());
                }
                catch (TfaNotSetupException e)
                {
                    // No TFA method set up: fall back to e-mail OTP for the logged-in user
                    e.printStackTrace();
                    try
                    {
                        // Other exceptions from this call reach the outer catches, and the error
                        // is returned in place of the fallback list.
                        lastTransactionId = CertAuthenticationModel.getInstance().requestForOTPCode();
                    }
                    catch (TfaNotSetupException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch (SmsOtpLimitExeededException e1)
                    {
                        e1.printStackTrace();
                        if (!TextUtils.isEmpty(e1.lastTransactionID))
                            lastTransactionId = e1.lastTransactionID;
                    }
                    // The fallback list holds one entry marked as the primary e-mail method; if no
                    // user is logged in or put fails, the object stays empty or partial and is
                    // still added.
                    JSONObject object = new JSONObject();
                    try
                    {
                        UserDataV7 data = CertAuthenticationModel.getInstance().getCachedLoggedInUserData();
                        try
                        {
                            object.put("name", data.GetPrimaryEmail().Login);
                            object.put("type", "email");
                            object.put("primary", "1");
                        }
                        catch (JSONException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    catch (NotLoggedInException e1)
                    {
                        e1.printStackTrace();
                    }
                    list.add(object);
                    return list;
                }
            }
            catch (WSException e)
            {
                e.printStackTrace();
                return e;
            }
            catch (UsageException e)
            {
                e.printStackTrace();
                return e;
            }
            catch (UnauthorizedException e)
            {
                e.printStackTrace();
                return e;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return e;
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            getView().showProgress();
        }

        @Override
        protected void onPostExecute(Object data)
        {
            super.onPostExecute(data);

            if (mContext instanceof Activity && (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()))
                return;
            getView().hideProgress();
            // Finds the first entry whose primary flag is "1" and takes type from its type string;
            // a phone method triggers a code request at once without a dialog. An entry lacking
            // primary or type, or with an unknown type whose null map value fails to unbox, throws
            // and is skipped, so type keeps its old value.
            if (data instanceof List)
            {
                List<JSONObject> paramsData = (List<JSONObject>) data;
                for (JSONObject item : paramsData)
                {
                    try
                    {
                        if (item.get("primary").toString().equalsIgnoreCase("1"))
                        {
                            type = sparse.get(item.getString("type"));
                            System.out.print("");
                            if (type == TYPE_PHONE)
                            {
                                requestForOtpCode(false);
                            }
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // The view gets the whole list whether or not a primary entry was found.
                getView().initialized(paramsData);
                hasBeenInitialized = true;
            }
            else if (data instanceof IOException)
            {
                // The action code is passed so that the view can hand it back to retryLastAction.
                getView().noNetworkRetry(ACTION_GET_AVAIALBLE_METHODS);
            }
            else if (data instanceof UnauthorizedException)
            {
                getView().unauthorized();
            }
            else if (data instanceof Exception)
            {
                getView().generalError(((Exception) data).getMessage());
            }
        }
    }
}
