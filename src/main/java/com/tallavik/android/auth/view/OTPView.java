/*
 * Callbacks for the one-time-password step-up. initialized hands over the available methods as
 * JSON objects, followed by progress and resend updates, a rate limit with seconds left, network,
 * authorization and code failures, and otpSuccess with the code.
 */
package com.tallavik.android.auth.view;

import org.json.JSONObject;

import java.util.List;

/**
 * The one-time-password step-up screen.
 */
public interface OTPView extends OOBEView
{
    void initializing();

    void initialized(List<JSONObject> methods);

    void showProgress();

    void hideProgress();

    void resendShowProgress();

    void resendHideProgress();

    void resendSuccess(boolean showDialog);

    void limitExeception(int remainingSec);

    void noNetwork();

    void noNetworkRetry(int actionId);

    void unauthorized();

    void generalError(String message);

    void otpSuccess(String otp);

    void onTFAFailedInvalidCode();
}
