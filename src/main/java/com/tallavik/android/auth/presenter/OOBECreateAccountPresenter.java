/*
 * Drives account sign-up on top of the login presenter: it validates the email, password and
 * razerid from the create-account view, gets terms-of-service tokens, then runs sign-up on a
 * background AsyncTask and maps the result to view callbacks. createAccountStart is the entry
 * point, and onTOSAccepted re-enters it after the TOS flow. executeCreateAccount signs up through
 * the cached authentication model, fetches user data, adds an AccountManager account and waits on
 * a latch for it before marking it active. The email and razerid availability checks do a blocking
 * GET through ApiRequestHelper.rawGet and are not wrapped in a task here.
 */
package com.tallavik.android.auth.presenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.tallavik.android.auth.R;
import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;
import com.tallavik.android.auth.model.CredentialsModel;
import com.tallavik.android.auth.model.CustomAccountLatch;
import com.tallavik.android.auth.model.EmailTakenException;
import com.tallavik.android.auth.model.InvalidEmailException;
import com.tallavik.android.auth.model.InvalidRazerIdCharsException;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.PasswordRuleModel;
import com.tallavik.android.auth.model.RazerITakenException;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.utils.AuthUtils;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.auth.utils.OnAccountAddedListener;
import com.tallavik.android.auth.view.OOBEiCreateAccountView;
import com.tallavik.android.core.ApiRequestHelper;
import com.tallavik.android.core.Feedback;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.WSException;
import com.tallavik.android.core.models.AuthData;
import com.tallavik.android.core.models.Data;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares the parent's mView, TOS token fields and lastTask; the attached view must be an
 * OOBEiCreateAccountView because getCreateAccountView casts mView to that type.
 */
public class OOBECreateAccountPresenter extends OOBELoginPresenter
{
    private static final String TAG = "OOBECreateAcPresenter";

    public OOBECreateAccountPresenter(Context ctx, OOBEiCreateAccountView view)
    {
        super(ctx, view);

        // Automatic TOS handling needs an Activity because createAccountStart passes mContext cast
        // to Activity into startTOSFlow; checking here fails at construction instead of at
        // sign-up.
        if (view.handleTosAutomatically() && !(ctx instanceof Activity))
        {
            throw new CustomRuntimeException("Context should be activity if you want mkit to handle tos automatically");
        }
    }

    /**
     * Built lazily on the first checkRules call and shared by every instance, so the context from
     * that first call is the one the rule objects are built with.
     */
    private static PasswordRuleModel[] mPasswordRules;
    /**
     * Returns what CredentialsModel.ValidatePasswordAndGetReasons reports for the password against
     * four regex rules: a lowercase letter, an uppercase letter, a digit, and a character outside
     * A-Z, a-z and 0-9. For example "abc1" matches the lowercase and digit patterns and misses the
     * uppercase and special ones.
     */
    public static PasswordRuleModel[] checkRules(Context context, String password)
    {
        if (mPasswordRules == null)
        {
            mPasswordRules = new PasswordRuleModel[] {
                new PasswordRuleModel(context, ".*[a-z].*", R.string.cux_create_account_strength_rule_lower),
                new PasswordRuleModel(context, ".*[A-Z].*", R.string.cux_create_account_strength_rule_upper),
                new PasswordRuleModel(context, ".*[0-9].*", R.string.cux_create_account_strength_rule_number),
                new PasswordRuleModel(context, ".*[^A-Za-z0-9].*", R.string.cux_create_account_strength_rule_special)
            };
        }

        return CredentialsModel.ValidatePasswordAndGetReasons(context, password, mPasswordRules);
    }

    /**
     * A view of another type makes this cast throw ClassCastException at the first call.
     */
    public OOBEiCreateAccountView getCreateAccountView()
    {
        return (OOBEiCreateAccountView) mView;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restarts sign-up, not login, once the user has accepted the terms.
     */
    @Override
    public void onTOSAccepted()
    {
        createAccountStart();
    }

    @Override
    public boolean checkFieldsIfReady()
    {
        // The razerid rule runs only when the parent's email and password checks pass, because &&
        // short-circuits; the parent has already told the view about each invalid field.
        boolean result = super.checkFieldsIfReady();

        result = result && (isRazerIdvalid(getCreateAccountView().getRazerid()));

        return result;
    }

    @Override
    public boolean loginStart()
    {
        // Login is not offered by this presenter: this override only logs and returns false, so
        // the parent's login flow never runs through it.
        Log.e("developer_error", "not for this presenter. ;)");
        return false;
    }

    public boolean isRazerIdvalid(String razerId)
    {
        // An empty or null razerid counts as valid, so checkFieldsIfReady accepts a form without
        // one; a non-empty value needs at least five characters.
        if (TextUtils.isEmpty(razerId)) return true;
        if (razerId.length() < 5) return false;

        // check if it has invalid characters. cannot have special characters
        Pattern p = Pattern.compile("[A-Za-z0-9\\-_.]+");
        Matcher m = p.matcher(razerId);

        // matches() requires the whole string to be letters, digits, hyphen, underscore or dot:
        // "abc_12" passes, while "abc 12" fails on the space.
        return m.matches();
    }

    public boolean isRazerIdvalid()
    {
        // With no attached view this overload reports invalid rather than throwing.
        if (getCreateAccountView() == null)
        {
            return false;
        }

        return isRazerIdvalid(getCreateAccountView().getRazerid());
    }

    public boolean isEmailAvailable(String email) throws WSException, UsageException,
            UnauthorizedException, IOException {

        // Null, empty or malformed addresses are rejected before any request is sent.
        if (TextUtils.isEmpty(email) || !CredentialsModel.ValidateEmail(email))
        {
            throw new UsageException("Please set a valid email");
        }

        // NO_WRAP keeps the encoded value on one line with no trailing newline before it is
        // appended to the path.
        String field = Base64.encodeToString(email.getBytes(), Base64.NO_WRAP);

        String url = "https://utils-staging.api-vendor.example/check/email/";

        // The production host replaces the staging one unless the test-server configuration flag
        // is set.
        if (!ConfigurationHelper.getInstance(mContext).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER"))
        {
            url = "https://utils.api-vendor.example/check/email/";
        }

        // Only the part before "/check/" goes through serverAddress, which can substitute a
        // configured host; the path and the encoded email are appended afterwards.
        url = ConfigurationHelper.getInstance(mContext).serverAddress(url.substring(0, url.indexOf("/check/")))
                + "/check/email/" + field; // append the encoded email

        String result = ApiRequestHelper.rawGet(url, 200, null, null);
        // A parse failure throws instead, so this default of taken is never returned.
        boolean exists = true;

        try
        {
            JSONObject jo = new JSONObject(result);
            // A body without a boolean "exists" field raises JSONException and is reported as a
            // WSException with code 0 and the raw body.
            exists = jo.getBoolean("exists");
        }
        catch (JSONException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new WSException(0, "Invalid format:" + result);
        }

        // Inverted: true means the address is free to register.
        return !exists;
    }

    public boolean isRazerIdAvailable(String razerid) throws WSException, UsageException,
            UnauthorizedException, IOException {

        // Unlike checkFieldsIfReady, an empty razerid is an error here because there is nothing to
        // look up.
        if (TextUtils.isEmpty(razerid))
        {
            throw new UsageException("Please set a razerid");
        }

        // check length and that it has no special characters
        if (!isRazerIdvalid(razerid))
        {
            throw new UsageException("special characters not allowed");
        }

        String url = "https://ec-staging.vendorzone.example";

        if (!ConfigurationHelper.getInstance(mContext).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER"))
        {
            url = "https://ec.vendor.example";
        }

        // serverAddress receives the whole base host; the razerid is appended unencoded to the
        // query string, and the character check above limits it to letters, digits, '-', '_' and
        // '.'.
        url = ConfigurationHelper.getInstance(mContext).serverAddress(url) + "/check?rzrid=";
        url += razerid; // append razer Id

        String result = ApiRequestHelper.rawGet(url, 200, null, null);

        // The body is read as plain text: only "1" (in any case) means available, and anything
        // else, including an empty body, yields false.
        boolean returnResult = "1".equalsIgnoreCase(result);
        return returnResult;
    }

    public boolean isRazerIdAvailable()
            throws UsageException, UnauthorizedException, WSException, IOException
    {
        if (getCreateAccountView() == null)
        {
            // The no-argument availability checks throw rather than return false, so callers can
            // tell a missing view from a taken value.
            throw new UsageException("View null. please use the other method");
        }

        return isRazerIdAvailable(getCreateAccountView().getRazerid());
    }

    public boolean isEmailAvailable() throws UsageException, UnauthorizedException,
            WSException, IOException
    {
        if (getCreateAccountView() == null)
        {
            throw new UsageException("View null. please use the other method");
        }

        return isEmailAvailable(getCreateAccountView().getEmail());
    }

    /**
     * Returns true only when a sign-up task was launched; false means a field failed, logs were
     * gathered instead, or the TOS flow was started first. The outcome arrives later through view
     * callbacks.
     */
    public boolean createAccountStart()
    {
        if (!checkFieldsIfReady())
        {
            return false;
        }

        String email = getCreateAccountView().getEmail();
        String password = getCreateAccountView().getPassword();
        String razerid = getCreateAccountView().getRazerid();
        String tread, tconsent;
        lastSigninExecute = System.currentTimeMillis();


        // A reserved address skips sign-up: logs are gathered in the background and handed to
        // onLogsGathered, and no account is created.
        if (email.equalsIgnoreCase("sendlogs@vendor.example"))
        {
            new AsyncTask<String, String, String>()
            {
                @Override
                protected String doInBackground(String... params)
                {
                    return "mkitVersion:DEV_BUILD\n" + Feedback.GetLogs();
                }

                @Override
                protected void onPostExecute(String s)
                {
                    super.onPostExecute(s);

                    // The activity may be gone when the task ends, so the view is only touched if
                    // canActivityAcceptUIChanges allows it.
                    if (!canActivityAcceptUIChanges()) return;
                    getCreateAccountView().onLogsGathered(s);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return false;
        }


        // With automatic TOS, both stored tokens must be present; otherwise the TOS flow starts
        // and sign-up resumes through onTOSAccepted.
        if (getCreateAccountView().handleTosAutomatically() &&
                (
                    TextUtils.isEmpty(mReadToken)
                    ||
                    TextUtils.isEmpty(mConsentToken)
                )
            )
        {
            startTOSFlow((Activity)mContext);
            return false;
        }

        // Tokens come from the presenter's stored fields in automatic mode and from the view
        // otherwise.
        if (getCreateAccountView().handleTosAutomatically())
        {
            tread = mReadToken;
            tconsent = mConsentToken;
        }
        else
        {
            tread = getCreateAccountView().getTosReadToken();
            tconsent = getCreateAccountView().getTosConsentToken();
        }

        // Kept in lastTask, the parent's handle on the running request.
        lastTask = new AsyncTask<String, String, Object>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                if (getCreateAccountView() != null)
                {
                    getCreateAccountView().onCreateAccountStart();
                }
            }

            @Override
            protected Object doInBackground(String... params)
            {
                // params follow the executeOnExecutor order: email, password, razerid, read token,
                // consent token; createSSILink is always false from here.
                return executeCreateAccount(false, params[0], params[1], params[2], params[3], params[4]);
            }

            @Override
            protected void onPostExecute(Object s)
            {
                super.onPostExecute(s);

                // Results of cancelled tasks, or arriving when the UI cannot change, are dropped
                // silently.
                if (isCancelled() || canActivityAcceptUIChanges() == false)
                {
                    return;
                }

                if (s instanceof Account)
                {
                    getCreateAccountView().onCreateAccountSuccess();
                }

                // A false result comes from a missing sign-up status or from no account arriving
                // on the latch, and is reported with the authenticator package label.
                if (s instanceof Boolean)
                {
                    if ((Boolean)s)
                    {
                        getCreateAccountView().onCreateAccountSuccess();
                    }
                    else
                    {
                        getCreateAccountView().onCreateAccountFailedGeneral(
                            String.format(
                                "Unable to access Razer account - incompatible with %1$s",
                                getAuthenticatorPackageLabel()
                            )
                        );
                    }
                }
                else if (s instanceof Exception)
                {
                    // Specific sign-up errors are tested first; UnauthorizedException means the
                    // account exists but awaits verification, IOException (also produced for a
                    // NO_NETWORK code) means no network, and anything else shows its message.
                    if (s instanceof RazerITakenException)
                    {
                        getCreateAccountView().onCreateAccountFailedRazerIdTaken();
                    }
                    else if(s instanceof UnauthorizedException)
                    {
                        getCreateAccountView().onCreatedButNeedVerification();
                    }
                    else if (s instanceof EmailTakenException)
                    {
                        getCreateAccountView().onCreateAccountFailedEmailTaken();
                    }
                    else if (s instanceof  InvalidEmailException)
                    {
                        getCreateAccountView().onCreateAccountFailedInvalidEmail();
                    }
                    else if (s instanceof InvalidRazerIdCharsException)
                    {
                        getCreateAccountView().onCreateAccountFailedRazerIdWithInvalidChars();
                    }
                    else if (s instanceof IOException)
                    {
                        getCreateAccountView().onNoNetwork();
                    }
                    else
                    {
                        getCreateAccountView().onCreateAccountFailedGeneral(((Exception)s).getMessage());
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    email, password, razerid, tread, tconsent
        );

        return true;
    }

    /**
     * Runs on the background thread and never throws: failures come back as the Exception object
     * and other outcomes as a Boolean, for onPostExecute to dispatch by type.
     */
    protected Object executeCreateAccount(boolean createSSILink, String email, String password, String razerid, String tread, String tconsent)
    {
        try
        {
            SynapseAuthenticationModel authModel = ModelCache.getInstance(mContext).getAuthenticationModel();
            // Arguments other than email, password, razerid and the two tokens are passed as false
            // or null.
            Pair<SynapseAuthenticationModel.Status, Data> result = authModel.SignupWithEmail(
                    email, password, false, razerid, null, tread, tconsent, null, null
            );

            // A missing status is reported as false rather than as an exception.
            if (result == null || result.first == null)
            {
                return false;
            }

            // Each non-OK code is thrown and caught by the outer catch, so it becomes the returned
            // Exception; its type picks the view callback in onPostExecute.
            if (result.first.code != SynapseAuthenticationModel.Code.OK)
            {
                // Any non-OK code becomes an exception here. Its message reaches the view
                // through onCreateAccountFailedGeneral.
                if (result.first.code == SynapseAuthenticationModel.Code.CREATION)
                {
                    String msg = result.first.message;
                    throw new Exception(msg);
                }
                if (result.first.code == SynapseAuthenticationModel.Code.NO_NETWORK)
                {
                    throw new IOException(result.first.message);
                }
                if (result.first.code == SynapseAuthenticationModel.Code.INVALID_RAZERID_CHARS)
                {
                    throw new InvalidRazerIdCharsException(result.first.message);
                }
                throw new Exception(result.first.message);
            }

            // On OK the data is cast to AuthData; its uuid and session token fetch the user data
            // stored in the new account.
            final AuthData authData = (AuthData) result.second;
            UserDataV7 userData = authModel.getUserDataV7(authData.getUuid(), authData.getSessionToken());

            // addNewAccount reports through a listener, so the latch turns that callback into a
            // blocking wait on this background thread.
            final CustomAccountLatch latch = new CustomAccountLatch();
            final AccountManager am = (AccountManager)mContext.getSystemService(Activity.ACCOUNT_SERVICE);
            AuthUtils.addNewAccount(mContext, am, userData, authData, new OnAccountAddedListener()
            {
                @Override
                public void onAccountAdded(boolean hasSsilink, Account newAccount)
                {
                    latch.success(newAccount);
                }
            });

            // After waiting up to 3000 ms, a null account from the latch yields false; otherwise
            // the account is marked active for this app's package name and true is returned.
            latch.await(3000L, TimeUnit.MILLISECONDS);
            if (latch.getAccount() != null)
            {
                AuthUtils.setAccountIsActive(am, latch.getAccount(), true, mContext.getPackageName());
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            return ex;
        }
    }
}
