/*
 * Abstract login screen that implements the login view callbacks for a certificate login
 * presenter. Login start shows a non-cancelable progress dialog, and failures hide it and show a
 * snackbar. On success it opens a pending content-provider authorization, the marketing consent
 * screen or the finish path. That path returns uuid and JWT for an upgrade, RESULT_OK for account
 * linking, or opens the landing page. Two-factor, consent and conflict screens are started for a
 * result, and onActivityResult sends them all through the same finish path.
 */
package com.tallavik.android.ui.activity.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.certificate.CertLoginPresenter;
import com.tallavik.android.auth.model.MarketingItem;
import com.tallavik.android.auth.presenter.OOBEPresenter;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.auth.view.OOBEiLoginView;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.models.RequireTFA;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.ContactPermissionGDPR;
import com.tallavik.android.ui.activity.CuxV2ActivityLinkAccount;
import com.tallavik.android.ui.activity.CuxV2ActivityTFAInput;
import com.tallavik.android.ui.activity.PasswordMeterActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.content_provider.RazerContentTokenProvider;
import com.tallavik.android.ui.utils.UiUtils;

public abstract class BaseTFALoginActivity extends PasswordMeterActivity implements OOBEiLoginView {

  /**
   * Read from the "upgrade" extra in onCreate; selects the upgrade branch in
   * checkAndReturnIfUpgrade.
   */
  protected boolean anonUpgrade = false;

  public static int REQUEST_CODE_TFA = 36;
  /**
   * Request codes let onActivityResult tell returning screens apart.
   */
  protected static final int REQUEST_CODE_SSI_CONFLICT = 64;

  protected static final int REQUEST_CODE_TAC_SIGNUP = 75;
  protected static final int REQUEST_CODE_TAC_SIGNIN = 88;
  protected static final int REQUEST_CODE_TAC_SSI = 98;
  protected static final int REQUEST_CODE_CONTACT_PERMISSION_SIGNIN = 100;

  protected String mLinkKey;

  @Override
  public String getTosConsentToken() {
    return null;
  }

  @Override
  public String getTosReadToken() {
    return null;
  }

  @Override
  public void onShowTos(String inlineTos) {

  }

  @Override
  public void onTosDecline() {

  }

  @Override
  public boolean handleTosAutomatically() {
    // Terms handling is left to the presenter: no tokens are supplied and the show and decline
    // callbacks do nothing.
    return true;
  }

  @Override
  public OOBEPresenter[] getPresenters() {
    // Holds null until onCreate assigns the login presenter.
    return new OOBEPresenter[]{mLoginPresenter};
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the presenter is already non-null while the superclass
    // setup runs.
    mLoginPresenter = new CertLoginPresenter(this, this);
    super.onCreate(savedInstanceState);
    anonUpgrade = getIntent().getBooleanExtra("upgrade", false);

  }

  /**
   * True only between onResume and onPause; limits the no-network snackbar to a visible screen.
   */
  boolean onForeground = false;

  @Override
  protected void onPause() {
    super.onPause();
    onForeground = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    onForeground = true;
  }

  @Override
  public void onNoNetwork() {
    if (onForeground) {
      UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    // Progress is hidden even when the screen is in the background.
    hideProgress();
  }

  protected boolean hasPendingContentProvider() {
    // resume content provider consent activity
    if (RazerContentTokenProvider.getProviderInstance() != null
        && RazerContentTokenProvider.getProviderInstance().pendingAuth) {
      RazerContentTokenProvider.getProviderInstance().gotoAuthorizePage();
      finish();
      return true;
    }
    return false;
  }

  @Override
  public void onLoginSuccess() {
    hideProgress();
    if (hasPendingContentProvider()) {
      return;
    }
    // after login success, check if the marketing consent page still has to be shown
    if (MarketingItem.hasBeenShownMarketingConsentCache(this) == null) {
      // The consent screen's result, whatever its code, comes back to onActivityResult and
      // continues to checkAndReturnIfUpgrade.
      Intent contactPermissionIntent = new Intent(this, ContactPermissionGDPR.class);
      startActivityForResult(
          contactPermissionIntent, REQUEST_CODE_CONTACT_PERMISSION_SIGNIN);
    } else {
      checkAndReturnIfUpgrade();
    }
  }

  @Override
  public void onLoginFailureInvalidCredentials() {
    hideProgress();
    snackBar(R.string.cux_auth_error_msg);
  }

  @Override
  public void onLoginFailureTemporarilyBanned() {
    hideProgress();
    snackBar(R.string.cux_v3_temp_banned_for_consecutive_login_attemps);
  }

  @Override
  public void onLoginFailedGeneral(String error) {
    hideProgress();
    snackBar(error);
  }

  @Override
  public void onLoginStart() {
    // Not cancelable, so the user cannot back out while logging in.
    showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in,
        false);
  }

  protected CertLoginPresenter mLoginPresenter;

  protected void gotoCreateRazerId() {
    Intent i = IntentFactory.getLandingPageIntent(this);
    // Falls back to the configured landing URI; the intent stays null if the value is missing or
    // cannot be parsed, and is passed on as null.
    if (i == null) {
      String intentUrl =
          ConfigurationHelper.getInstance(this)
              .getString("KEY_LANDING_INTENT");
      if (intentUrl != null) {
        try {
          i = Intent.parseUri(intentUrl, Intent.URI_ALLOW_UNSAFE);
        } catch (Exception p) {
          Log.e(TAG, Log.getStackTraceString(p));
          Log.e("exceptionCaught", "exception:" + p.getMessage());
        }
      }
    }
    startActivity(IntentFactory.CreateRazerIdIntent(this, i));
    finish();
  }

  private static final String TAG = "BaseTFALoginActivity";


  private void checkAndReturnIfUpgrade() {
    // Three outcomes: an upgrade returns uuid and JWT to the caller, the link-account screen
    // returns RESULT_OK, and any other screen goes to the landing page.
    if (anonUpgrade) {
      new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... params) {
          try {
            // Fetched off the main thread; any exception leaves the "jwt" extra null.
            return CertAuthenticationModel.getInstance().getLoggedInJWTToken();
          } catch (Exception e) {
            e.printStackTrace();
          }
          return null;
        }

        @Override
        protected void onPostExecute(String s) {
          super.onPostExecute(s);
          Intent intent = new Intent();
          // The uuid is read on the main thread after the token fetch completes.
          String uuid = CertAuthenticationModel.getInstance().getLoggedInUUid();
          Log.e("upgradeSuccess", "uuid:" + uuid);
          intent.putExtra("uuid", uuid);
          intent.putExtra("jwt", s);
          setResult(RESULT_OK, intent);
          finish();
        }
      }.execute();
    } else {
      if (this instanceof CuxV2ActivityLinkAccount) {
        setResult(RESULT_OK);
        finish();
      } else {
        baseGotoLanding();
        // baseGotoLanding does not finish the activity, so it is finished here.
        finish();
      }
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Two-factor and conflict screens continue only on RESULT_OK, while the consent screen
    // continues on any result; other codes do nothing here.
    if (requestCode == REQUEST_CODE_TFA && resultCode == RESULT_OK) {
      checkAndReturnIfUpgrade();
      return;
    }
    if (requestCode == REQUEST_CODE_CONTACT_PERMISSION_SIGNIN) {
      checkAndReturnIfUpgrade();
      return;

    }

    if (requestCode == REQUEST_CODE_SSI_CONFLICT) {
      if (resultCode == RESULT_OK) {
        checkAndReturnIfUpgrade();
      }
      return;
    }
  }

  /**
   * Zero until a type-0 requirement is seen, which makes the remaining time negative in
   * onTFALImitReached.
   */
  long lastTFASuccess = 0;
  @Override
  public void onTFARequired(Requires2FaException requires2FaException) {
    hideProgress();
    RequireTFA requireTfa = new RequireTFA(requires2FaException);
    // track last successful TFA
    if (requireTfa.getType() == 0) {
      lastTFASuccess = System.currentTimeMillis();
    }
    Intent tfaIntent = CuxV2ActivityTFAInput
        .createAuthenticatorUi(this, requireTfa, mLinkKey, requires2FaException);
    // A null intent starts nothing; the progress dialog is already hidden.
    if (tfaIntent != null) {
      startActivityForResult(tfaIntent, REQUEST_CODE_TFA);
    }
  }

  @Override
  public void onTFALImitReached() {
    hideProgress();
    long elapsedMs = System.currentTimeMillis() - lastTFASuccess;
    // tell the user how long until a new code can be requested
    int remainingSec = (int) ((60000L - elapsedMs) / 1000);
    if (remainingSec > 0) {
      if (remainingSec == 1) {
          snackBar(getString(R.string.cux_you_may_request_a_new_code_after_singular, ""+remainingSec));
      }
      else {
          snackBar(getString(R.string.cux_you_may_request_a_new_code_after_plural, ""+remainingSec));
      }
    }
  }

}
