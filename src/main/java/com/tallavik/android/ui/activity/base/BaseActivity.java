/*
 * Abstract activity base that forwards each lifecycle callback to the subclass's presenter
 * whenever getPresenter() returns non-null. It picks a light or dark theme from the
 * KEY_BOOLEAN_IS_DARK_THEME configuration flag. It keeps one indeterminate progress dialog whose
 * title, description and cancel flag are written to and read back from the saved instance state.
 * Navigation helpers start the SSO, account-switch, start or landing screens, most of them
 * finishing the whole task when KEY_BOOLEAN_CLEAR_TASK is set. Logout paths run the certificate
 * model's logout off the main thread and then call the subclass's onLoggedOut.
 */
package com.tallavik.android.ui.activity.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.auth.activity.base.StatefulBaseActivity;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.presenter.OOBEPresenter;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.profilenav.ProfileGuestActivity;
import com.tallavik.android.ui.activity.profilenav.ProfileNavActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.view.View;

@SuppressWarnings("ResultOfMethodCallIgnored")
public abstract class BaseActivity extends StatefulBaseActivity implements View {

	  @Override
	  protected void onPause() {
	    super.onPause();
	    if (getPresenter() != null) {
	      getPresenter().onPause();
	    }
	    // Dismisses without clearing mProgressDialog, so a later onSaveInstanceState still records
	    // the dialog as showing, and the next showProgress rebuilds it because isShowing() is then
	    // false.
	    if (mProgressDialog != null && mProgressDialog.isShowing()) {
	      mProgressDialog.dismiss();
	    }
	  }

	  @Override
	  public Resources.Theme getTheme() {
	    Resources.Theme theme = super.getTheme();
	    // The theme is re-styled every time it is requested; applyStyle with force true lets the
	    // chosen style's attributes override ones already in the theme.
	    if (ConfigurationHelper.getInstance(this)
	        .getBoolean("KEY_BOOLEAN_IS_DARK_THEME")) {
	      theme.applyStyle(R.style.cux_AppTheme_dark, true);
	    } else {
	      theme.applyStyle(R.style.cux_AppTheme_light, true);
	    }
	    return theme;
	  }

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    if (getPresenter() != null) {
	      getPresenter().onCreate();
	    }

	    if (getIntent() != null) {
	      // Defaults to false when the launching intent lacks the extra.
	      fromSSOSwitch = getIntent().getBooleanExtra("fromSSOSwitch", false);
	    }

	    // These models are fetched after the presenter's onCreate has run, so presenter setup
	    // cannot rely on them.
	    mCertAuthenticationModel = CertAuthenticationModel.getInstance();
	    mAccountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
	    mAuthModel = ModelCache.getInstance(BaseActivity.this).getAuthenticationModel();
	    // Every activity starts out requiring login; a subclass that wants otherwise must call
	    // setLoginRequired(false) after super.onCreate, or this line overwrites it.
	    setLoginRequired(true);
	  }

	  @Override
	  protected void onStart() {
	    // The toolbar is installed before super.onStart and the presenter's onStart run.
	    initToolbar();
	    super.onStart();
	    if (getPresenter() != null) {
	      getPresenter().onStart();
	    }
	  }

	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    if (getPresenter() != null) {
	      getPresenter().onDestroy();
	    }
	  }

	  protected void initToolbar() {
	    // Profile navigation screens are skipped entirely. A toolbar is set as action bar only
	    // when none exists yet, but home-as-up is enabled on whichever action bar is present.
	    if (!(this instanceof ProfileNavActivity) && !(this instanceof ProfileGuestActivity)) {
	      Toolbar tb = findViewById(R.id.toolbar);
	      if (tb != null) {
	        if (getSupportActionBar() == null) {
	          setSupportActionBar((Toolbar) tb);
	        }
	      }
	      if (getSupportActionBar() != null) {
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	      }
	    }
	  }

	  @Override
	  protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Only the fields are restored here; title and description fall back to -1 and cancelable
	    // to true when absent, and nothing in this method reopens the dialog.
	    if (savedInstanceState != null) {
	      setLoggingIn(savedInstanceState.getBoolean(STATE_LOGGING_IN, false));
	      mShowingProgressDialog =
	          savedInstanceState.getBoolean(STATE_SHOWING_PROGRESS_DIALOG, false);
	      mProgressDialogTitle = savedInstanceState.getInt(STATE_PROGRESS_DIALOG_TITLE, -1);
	      mProgressDialogDescription = savedInstanceState.getInt(STATE_PROGRESS_DIALOG_DESC, -1);
	      mProgressDialogCancelable =
	          savedInstanceState.getBoolean(STATE_PROGRESS_DIALOG_CANCELABLE, true);
	    }
	    super.onRestoreInstanceState(savedInstanceState);
	  }

	  @Override
	  public boolean onOptionsItemSelected(final MenuItem item) {
	    super.onOptionsItemSelected(item);
	    // The home/up arrow opens the logout confirmation instead of navigating back; any other
	    // item returns false whatever the superclass returned.
	    if (item.getItemId() == android.R.id.home) {
	      askToLogout();
	      return true;
	    }
	    return false;
	  }

	  @Override
	  protected void onResume() {
	    super.onResume();
	    if (getPresenter() != null) {
	      getPresenter().onResume();
	    }
	  }

	  @Override
	  protected void onStop() {
	    super.onStop();
	    if (getPresenter() != null) {
	      getPresenter().onStop();
	    }
	  }

	  @Override
	  protected void onSaveInstanceState(Bundle outState) {

	    // Showing means the field is non-null, not isShowing(): a dialog dismissed in onPause
	    // still counts, while hideProgress clears the field so it does not.
	    boolean showing = mProgressDialog != null;
	    outState.putBoolean(STATE_LOGGING_IN, mLoggingIn);
	    outState.putBoolean(STATE_SHOWING_PROGRESS_DIALOG, showing);
	    if (showing) {
	      outState.putInt(STATE_PROGRESS_DIALOG_TITLE, mProgressDialogTitle);
	      outState.putInt(STATE_PROGRESS_DIALOG_DESC, mProgressDialogDescription);
	      outState.putBoolean(STATE_PROGRESS_DIALOG_CANCELABLE, mProgressDialogCancelable);
	    }

	    // landingPage is a static Intent, so it is shared by all instances.
	    if (landingPage != null) {
	      outState.putParcelable(STATE_KEY_LANDING, landingPage);
	    }
	    super.onSaveInstanceState(outState);
	  }

	  protected abstract Presenter getPresenter();

	  protected abstract void onLoggedOut();

	  protected boolean isHighendPhone() {
	    // Always true here; subclasses may override.
	    return true;
	  }

	  /**
	   * Are we currently busy logging in? True if busy
	   */
	  public synchronized boolean isLoggingIn() {
	    return mLoggingIn;
	  }

	  /**
	   * Shares the activity monitor with isLoggingIn, showProgress and hideProgress.
	   */
	  public synchronized void setLoggingIn(boolean b) {
	    mLoggingIn = b;
	  }

	  @Override
	  public OOBEPresenter[] getPresenters() {
	    // Empty here; BaseTFALoginActivity overrides it to return its login presenter.
	    return new OOBEPresenter[0];
	  }

	  @Override
	  public synchronized void showProgress(int title, int description, boolean enableCancel) {
	    // A title id of 0 or less is ignored. An existing dialog is reused only if it is still
	    // showing with the same title and description. For example, showing (A, B) then calling
	    // (A, C) dismisses it and builds a new one, while calling (A, B) again only updates the
	    // cancel flag.
	    if (title <= 0) return;
	    if (mProgressDialog != null
	        && (!mProgressDialog.isShowing()
	            || title != mProgressDialogTitle
	            || description != mProgressDialogDescription)) {
	      mProgressDialog.dismiss();
	      mProgressDialog = null;
	    }
	    mProgressDialogTitle = title;
	    mProgressDialogDescription = description;
	    mProgressDialogCancelable = enableCancel;
	    if (mProgressDialog == null) {
	      mProgressDialog = new ProgressDialog(this);
	      mProgressDialog.setIndeterminate(true);
	      mProgressDialog.setTitle(mProgressDialogTitle);
	      String descText = "";
	      // An id with no string resource makes getString throw; the error is logged and the
	      // message stays empty.
	      try {
	        descText = getString(mProgressDialogDescription);
	      } catch (Exception myExc) {
	        Log.e("exceptionCaught", "exception:" + myExc.getMessage());
	      }
	      SpannableString spanTxt = new SpannableString(descText);
	      // Enlarges the whole message text to 1.3 times its normal size.
	      spanTxt.setSpan(new RelativeSizeSpan(1.3f), 0, spanTxt.length(), 0);
	      mProgressDialog.setMessage(spanTxt);
	      mProgressDialog.setOnCancelListener(
	          new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	              // Cancelling, possible only when enableCancel was true, is treated as a back
	              // press.
	              BaseActivity.this.onBackPressed();
	            }
	          });
	    }
	    mProgressDialog.setCancelable(enableCancel);
	    mProgressDialog.show();
	  }

	  @Override
	  public synchronized void hideProgress() {
	    if (mProgressDialog != null && mProgressDialog.isShowing()) {
	      mProgressDialog.dismiss();
	    }
	    // The title and description are reset to -1 so the next showProgress always builds a new
	    // dialog.
	    mProgressDialog = null;
	    mProgressDialogTitle = -1;
	    mProgressDialogDescription = -1;
	  }

	  @Override
	  public void close() {
	    finish();
	  }

	  protected void setMenuEnableState(boolean state) {
	    // Either menu control may be null if the subclass never assigned it.
	    if (saveMenuItem != null) {
	      saveMenuItem.setEnabled(state);
	    }
	    if (save != null) {
	      save.setEnabled(state);
	    }
	  }

	  protected void showBackButton() {
	    initToolbar();
	  }

	  public static Intent landingPage = null;

	  private static boolean firstLaunch = true;

	  protected void onAccountAdded(Account ac) {}

	  protected void onSSOLogin(Account ac) {}

	  /**
	   * Reads the account name stored under the last-logout key. An empty value does nothing, a
	   * null account always logs out, and otherwise logout happens only on a name match. For
	   * example, stored "a@x" with removed "a@x" logs out, while removed "b@x" is ignored.
	   */
	  protected void onAccountRemoved(Account acRem) {
	    SharedPreferences prefs = getSharedPreferences("com.tallavik.cux.sharedprefs", MODE_PRIVATE);
	    String lastlogout = prefs.getString("com.tallavik.mobilekit.account.last_name", "");
	    if (!lastlogout.isEmpty()) {
	      if (acRem != null) {
	        if (lastlogout.equals(acRem.name)) {
	          baseLogout();
	        }
	      } else {
	        baseLogout();
	      }
	    }
	  }

	  private SynapseAuthenticationModel mAuthModel;
	  private boolean mActivityRequiresLogin = false;

	  /**
	   * Only stores the flag; onCreate sets it to true.
	   */
	  protected void setLoginRequired(boolean val) {
	    mActivityRequiresLogin = val;
	  }

	  protected boolean doesActivityRequireLogin() {
	    return mActivityRequiresLogin;
	  }

	  private AccountManager mAccountManager;
	  private CertAuthenticationModel mCertAuthenticationModel;

	  protected void baseGotoSsoScreen() {
	    startActivity(IntentFactory.CreateSSOStartIntent(this));
	    boolean clearTask =
	        ConfigurationHelper.getInstance(this)
	            .getBoolean("KEY_BOOLEAN_CLEAR_TASK");
	    // finishAffinity closes every activity of this task below and including this one; if it
	    // throws, only this activity is finished.
	    if (clearTask) {
	      try {
	        finishAffinity();
	      } catch (Exception m) {
	        finish();
	      }
	    }
	  }

	  protected void baseGotoMultipleAccountSwitch() {
	    // The landing intent may be null when the configured URI is missing or unparsable.
	    Intent i = baseExtractLanding();
	    startActivity(IntentFactory.createSwitchScreen(this, i));
	    boolean clearTask =
	        ConfigurationHelper.getInstance(this)
	            .getBoolean("KEY_BOOLEAN_CLEAR_TASK");
	    if (clearTask) {
	      try {
	        finishAffinity();
	      } catch (Exception m) {
	        finish();
	      }
	    }
	  }

	  protected void baseGotoLanding() {
	    Intent i = baseExtractLanding();
	    // RESULT_OK is set even when no landing intent exists; this method does not finish the
	    // activity, so callers do.
	    setResult(RESULT_OK);
	    if (i != null) {
	      i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	      startActivity(i);
	    }
	  }

	  protected Intent baseExtractLanding() {
	    Intent i = null;
	    try {
	      String intentUrl =
	          ConfigurationHelper.getInstance(this).getString("KEY_LANDING_INTENT");
	      // Any failure, such as a null or malformed URI string, is logged and yields null.
	      i = Intent.parseUri(intentUrl, Intent.URI_ALLOW_UNSAFE);
	    } catch (Exception m) {
	      Log.e("exceptionCaught", "exception:" + m.getMessage());
	      i = null;
	    }
	    return i;
	  }

	  /**
	   * Display a dialog to ask if they really want to log out. They can remove all accounts or,
	   * when multiple accounts are supported, only log out from the app.
	   */
	  protected void askToLogout() {
	    // The dialog has a cancel button and a button that removes accounts. A third button,
	    // logout from the app, is added only when multiple accounts are supported.
	    AlertDialog.Builder builder =
	        new AlertDialog.Builder(BaseActivity.this, R.style.RazerDialog);

	    builder
	        .setCancelable(true)
	        .setMessage(R.string.cux_dialog_logout_message)
	        .setNegativeButton(
	            R.string.cux_dialog_logout_label_cancel,
	            new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	              }
	            })
	        .setPositiveButton(
	            R.string.cux_v6_remove_accounts,
	            new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int id) {
	                // Logout runs on a new thread and the start screen opens and this activity
	                // finishes without waiting for it.
	                new Thread() {
	                  @Override
	                  public void run() {
	                    super.run();
	                    CertAuthenticationModel.getInstance().logout();
	                  }
	                }.start();
	                Intent i = IntentFactory.getLandingPageIntent(BaseActivity.this);
	                if (i != null) {
	                  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                }
	                startActivity(IntentFactory.createStartIntent(BaseActivity.this));
	                finish();
	              }
	            });

	    if (ConfigurationHelper.getInstance(this)
	        .getBoolean("KEY_BOOLEAN_SUPPORT_MULTIPLE_ACCOUNT")) {
	      builder.setNeutralButton(
	          R.string.cux_v6_logout_from_app,
	          new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface dialog, final int id) {
	              // Runs on the main thread: all accounts are marked inactive, then the
	              // account-switch screen opens with the landing intent, which carries new-task
	              // and clear-task flags when present.
	              ModelCache.getInstance(BaseActivity.this).getAuthenticationModel()
	                  .setAllAccountsToInactive();
	              Intent i = IntentFactory.getLandingPageIntent(BaseActivity.this);
	              if (i != null) {
	                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	              }
	              startActivity(IntentFactory.createSwitchScreen(BaseActivity.this, i));
	              finish();
	            }
	          });
	    }

	    builder.create();
	    builder.show();
	  }

	  protected void snackBar(String msg) {
	    // Anchored to the activity's content root, so it needs a laid-out view hierarchy.
	    Snackbar sBar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
	    sBar.show();
	  }

	  protected void snackBar(int stringKey) {
	    snackBar(getString(stringKey));
	  }

	  /**
	   * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
	   */
	  private static final String STATE_LOGGING_IN = "stateLoggingIn";
	  private static final String STATE_SHOWING_PROGRESS_DIALOG = "stateShowingProgressDialog";
	  private static final String STATE_PROGRESS_DIALOG_TITLE = "stateProgressDialogTitle";
	  private static final String STATE_PROGRESS_DIALOG_DESC = "stateProgressDialogDesc";
	  private static final String STATE_PROGRESS_DIALOG_CANCELABLE = "stateProgressDialogCancelable";

	  private static final String STATE_KEY_LANDING = "STATE_KEY_LANDING";

	  /**
	   * Null until showProgress builds a dialog and again after hideProgress.
	   */
	  protected ProgressDialog mProgressDialog = null;
	  private boolean mLoggingIn = false;
	  private int mProgressDialogDescription;
	  private String previousEmail;
	  private int mProgressDialogTitle;
	  private boolean mProgressDialogCancelable;
	  private static final String TAG = "BaseActivity";
	  private boolean mShowingProgressDialog;
	  protected AppCompatTextView save;
	  protected MenuItem saveMenuItem;

	  private Snackbar mSnackbar;

	  private void logout() {
	    baseLogout();
	  }

	  protected void baseGotoStartScreen() {
	    startActivity(IntentFactory.createStartIntent(this));
	    boolean clearTask =
	        ConfigurationHelper.getInstance(this)
	            .getBoolean("KEY_BOOLEAN_CLEAR_TASK");
	    if (clearTask) {
	      try {
	        finishAffinity();
	      } catch (Exception m) {
	        finish();
	      }
	    }
	  }

	  private boolean fromSSOSwitch = false;

	  private void baseLogout() {
	    // The logout call runs on the shared thread pool, and onLoggedOut is called at once on the
	    // calling thread, before logout has finished.
	    new AsyncTask<String, String, Boolean>() {
	      @Override
	      protected Boolean doInBackground(final String... params) {
	        return CertAuthenticationModel.getInstance().logout();
	      }
	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    onLoggedOut();
	  }
}
