/*
 * Hosts a feedback or customer-support flow. onCreate reads the launching intent's extras and
 * picks the first screen: the device list when no device id is passed, otherwise the opinion
 * screen or the list, depending on showList. Edits in the opinion screen run through mTextWatcher
 * into the presenter's validation, and the FeedbackView callbacks then turn the send menu item on
 * or off and show progress. Pressing send either asks for an email in a dialog, whose save or skip
 * callback resumes sending, or submits at once. After the sent dialog's Done button, the activity
 * returns RESULT_OK with isCSFeedbackSent and finishes; back presses are ignored while a
 * submission is pending.
 */
package com.tallavik.android.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.core.CustomerSupport;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.custom.AlertMkitDialog;
import com.tallavik.android.ui.fragment.FragmentCuxPrimerEmail;
import com.tallavik.android.ui.fragment.FragmentCuxPrimerFeedbackList;
import com.tallavik.android.ui.fragment.FragmentCuxPrimerOpinion;
import com.tallavik.android.ui.fragment.FragmentCuxPrimerSendLogFiles;
import com.tallavik.android.ui.presenter.CustomerSupportPresenter;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.FeedbackView;

public class CuxPrimerCSFeedbackActivity extends BaseActivity implements FeedbackView,
        AlertMkitDialog.ButtonClickListener, FragmentCuxPrimerEmail.CuxPrimerEmailListener,
        FragmentCuxPrimerSendLogFiles.CuxPrimerSendLogFilesListener, FragmentCuxPrimerFeedbackList.CuxFeedbackListListener {


    /**
     * These keys are read as intent extras in onCreate, reused as argument keys for the list
     * fragment, and KEY_IS_CS_FEEDBACK_SENT names the result extra set in onPositiveClick.
     */
    public static final String KEY_IS_CUSTOMER_SUPPORT = "isCustomerSupport";
    public static final String KEY_PRODUCTS = "products";
    public static final String KEY_KNOWN_PRODUCTS = "knownProducts";
    public static final String KEY_SHOW_LIST = "showList";
    public static final String KEY_IS_CS_FEEDBACK_SENT = "isCSFeedbackSent";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_SHOW_THEME = "key_show_theme";
    public static final String KEY_MAX = "key_max";

    private static final String TAG = "CuxPrimerCSFActivity";
    private CustomerSupportPresenter mFeedbackPresenter;
    private AlertMkitDialog alertMkitDialog;
    private FragmentCuxPrimerOpinion primerOpinionFragment;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    private Intent intent;
    private String products;
    private String knownProducts;
    private View progress;
    private MenuItem sendMenuItem;
    private String email;
    /**
     * Read in onCreate before super.onCreate so getTheme already sees it; true keeps the base
     * theme, false layers the cux material style on top.
     */
    private Boolean overideTheme = true;


    private boolean isSendLogsChecked = false;
    private boolean hasConnectedDevice = false;

    /**
     * "0" makes hasConnectedDevice false in onCreate; onPrimaryFeedbackListNext overwrites it, and
     * sendCSFeedback sends it as productIds.
     */
    private String deviceId = "0"; //Zero (0) if there is no connected device, otherwise hardware id will be passed.
    private boolean isCustomerSupport = false;
    private boolean showList = false;
    private String deviceName = "";
    private String editionName = "";
    /**
     * Set true once submitFeedback is called and cleared by onShowFeedbackAlertDialog or
     * noNetwork; while true, onBackPressed does nothing.
     */
    private volatile boolean isSendingFeedback = false;
    private boolean isCSFeedbackSent = false;
    /**
     * Only showFeedbackList passes this to the list fragment; showReplaceFeedbackList does not.
     */
    private int keyMax = 5;

    /**
     * Handed to the opinion fragment in showFragmentCuxPrimerOpinion; only afterTextChanged does
     * any work.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit re-validates the whole text; mFeedbackPresenter is created in onCreate, so
            // this relies on the opinion fragment being added after that.
            mFeedbackPresenter.validateFeedback(s.toString(), 0);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because inflating the layout asks
        // getTheme, which reads overideTheme.
        overideTheme = getIntent().getBooleanExtra(KEY_SHOW_THEME, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_activity_primer_customer_support);

        isCSFeedbackSent = false; //default

        //------------- GET THE PASSED PARAMETER : deviceId -------------------//
        if (getIntent() != null) {
            if (getIntent().hasExtra(KEY_DEVICE_ID)) {
                deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
            }
        }
        Log.i(TAG, "deviceId: " + deviceId);

        //------------- GET THE PASSED PARAMETER : isCustomerSupport -------------------//
        if (getIntent() != null) {
            if (getIntent().hasExtra(KEY_IS_CUSTOMER_SUPPORT)) {
                isCustomerSupport = getIntent().getBooleanExtra(KEY_IS_CUSTOMER_SUPPORT, false);
            }
        }
        Log.i(TAG, "is customer support: " + isCustomerSupport);

        //------------- GET THE PASSED PARAMETER : showList -------------------//
        if (getIntent() != null) {
            if (getIntent().hasExtra(KEY_SHOW_LIST)) {
                showList = getIntent().getBooleanExtra(KEY_SHOW_LIST, false);
            }
        }
        Log.i(TAG, "showList: " + showList);

        //------------- GET THE PASSED PARAMETER : keyMax -------------------//
        if (getIntent() != null) {
            if (getIntent().hasExtra(KEY_MAX)) {
                // The fallback of 5 matches the field default, so a missing extra and an
                // unreadable one end up the same.
                keyMax = getIntent().getIntExtra(KEY_MAX, 5);
            }
        }
        Log.i(TAG, "keyMax: " + keyMax);

        setupToolbar();
        // products and knownProducts must be filled before any list fragment is built, since those
        // fragments copy them into their arguments.
        getProductsFromAudio(); //get AudioDevice List

        // With no deviceId extra the value stays "0", so hasConnectedDevice is false and the
        // device list is shown first; any other id skips straight to the opinion screen or the
        // list, per showList.
        if (deviceId.equals("0")) {
            hasConnectedDevice = false;
        } else {
            hasConnectedDevice = true;
        }
        Log.i(TAG, "hasConnectedDevice: " + hasConnectedDevice);


        // Created before any fragment is added, because mTextWatcher calls it on the first edit.
        mFeedbackPresenter = new CustomerSupportPresenter(this, this);
        progress = findViewById(R.id.progress);
        showBackButton();

        // On any failure the error is only logged and email stays null, so pressing send opens the
        // email dialog instead of submitting.
        if (CertAuthenticationModel.getInstance().isLoggedIn()) {
            try {
                email = CertAuthenticationModel.getInstance().getCachedLoggedInUserData().GetPrimaryEmail().Login;
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                e.printStackTrace();
            }
        }

        // On recreation the fragment manager restores the fragments itself, so only the opinion
        // fragment reference is looked up again; adding fragments here too would stack duplicates.
        if (savedInstanceState == null) {

            if (hasConnectedDevice) {
                if (showList) {
                    showReplaceFeedbackList();
                    Log.i(TAG, "showList: true");
                } else {
                    showFragmentCuxPrimerOpinion();
                    Log.i(TAG, "showList: false");
                }
            } else {
                showFeedbackList();
            }
        } else {
            // This is null if the opinion screen had not been added before recreation, for example
            // while the device list was showing.
            primerOpinionFragment = (FragmentCuxPrimerOpinion) getSupportFragmentManager()
                    .findFragmentByTag(FragmentCuxPrimerOpinion.class.getName());
        }

        if (TextUtils.isEmpty(email)) {
        } else if (TextUtils.isEmpty(products)) {
        }


    }

    /**
     * Clearing the translucent flag and drawing the system bar backgrounds are both needed for
     * setStatusBarColor to take effect.
     */
    private void setupStatusBarColor() {
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.cux_v2_color_background_black));
    }


    /**
     * setSupportActionBar has to run first, otherwise getSupportActionBar returns null; the title
     * depends on isCustomerSupport.
     */
    private void setupToolbar() {
        appBarLayout = findViewById(R.id.appbarlayout);
        appBarLayout.setOutlineProvider(null);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (isCustomerSupport) {
            getSupportActionBar().setTitle(getString(R.string.customer_support));
        } else {
            getSupportActionBar().setTitle(getString(R.string.cux_v2_feedback));
        }
    }

    /**
     * When overideTheme is false, the cux style is applied with force=true onto the same theme
     * object on each call, overriding the base theme's matching attributes.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        if(overideTheme){
            return super.getTheme();
        } else {

            theme.applyStyle(R.style.cux_AppThemeMaterial_Primary, true);
            return theme;
        }
    }

    @Nullable
    @Override
    protected Presenter getPresenter() {
        return mFeedbackPresenter;
    }

    /**
     * Home goes through onBackPressed so it obeys the same sending lock. Send hides the send-logs
     * option, then either asks for an email or submits at once when one is already known.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_settings) {
            showSendLogs(false);
            if (TextUtils.isEmpty(email)) {
                showPrimerEmail();
            } else {
                sendCSFeedbackProcess();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The item starts disabled and only enableSubmitButton or hideProgressBar turns it on. Its
     * title is reformatted to a capital first letter, so "SEND" or "send" becomes "Send".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cux_v2_send_primer_feedback, menu);
        sendMenuItem = menu.findItem(R.id.action_settings);
        String text = getString(R.string.cux_v2_send);
        String send_text = text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
        sendMenuItem.setTitle(send_text);
        sendMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public void disableEditText() {
    }

    private void getProductsFromAudio() {

        intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(KEY_PRODUCTS)) {
                products = intent.getStringExtra(KEY_PRODUCTS);
            }

            if (intent.hasExtra(KEY_KNOWN_PRODUCTS)) {
                knownProducts = intent.getStringExtra(KEY_KNOWN_PRODUCTS);
            }

        }
        Log.i(TAG, "products: " + products);
        Log.i(TAG, "knowProducts" + knownProducts);

    }

    /**
     * labelRes is 0 when the manifest label is a literal string, so nonLocalizedLabel is used;
     * otherwise the label resource is resolved.
     */
    private String getAppName(){
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    /**
     * CUSTOMER_SUPPORT or GENERAL is chosen by the same flag that sets the toolbar title. The
     * title is built from the app name plus the selected device, so "App", "X" and "Pro" give
     * "[App] : X Pro". With no device chosen, both names stay empty, giving "[App] :" followed by
     * two spaces.
     */
    private void sendCSFeedback() {
        CustomerSupport.Category category;
        if (isCustomerSupport) {
            category = CustomerSupport.Category.CUSTOMER_SUPPORT;
        } else {
            category = CustomerSupport.Category.GENERAL;
        }

        String title = "";
        String appName = getAppName();
        Log.i(TAG, "appName: "+appName);
        title = "["+appName+"] : " + deviceName + " " + editionName;
        Log.i(TAG, "title: " + title);

        // primerOpinionFragment is set by showFragmentCuxPrimerOpinion() or restored in onCreate,
        // so the opinion screen must have been shown before this runs.
        String description = primerOpinionFragment.getDescription();
        // The log choice comes from the opinion fragment, not from isSendLogsChecked.
        boolean includeLogFiles = primerOpinionFragment.getSendLogsValue();
        // uuid stays null when nobody is logged in, and email may be null or "" after onSkip.
        String uuid = null;

        if (CertAuthenticationModel.getInstance().isLoggedIn()) {
            uuid = CertAuthenticationModel.getInstance().getLoggedInUUid();
        }

        String productIds = deviceId;
        mFeedbackPresenter.submitFeedback(category, uuid, email, title, description, includeLogFiles, productIds);
        isSendingFeedback = true;
    }


    /**
     * Differs from showReplaceFeedbackList only in its arguments: it passes KEY_MAX, and the other
     * passes KEY_SHOW_LIST instead. Both add rather than replace, and the class-name tag is what
     * onBackPressed checks.
     */
    private void showFeedbackList() {

        FragmentCuxPrimerFeedbackList fragmentCuxPrimerFeedbackList = new FragmentCuxPrimerFeedbackList();

        Bundle args = new Bundle();
        args.putString(KEY_PRODUCTS, products);
        args.putString(KEY_DEVICE_ID, deviceId);
        args.putBoolean(KEY_IS_CUSTOMER_SUPPORT, isCustomerSupport);
        args.putString(KEY_KNOWN_PRODUCTS, knownProducts);
        args.putInt(KEY_MAX, keyMax);

        fragmentCuxPrimerFeedbackList.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_cs_container, fragmentCuxPrimerFeedbackList, FragmentCuxPrimerFeedbackList.class.getName())
                .addToBackStack(null)
                .commit();

    }

    private void showReplaceFeedbackList() {

        FragmentCuxPrimerFeedbackList fragmentCuxPrimerFeedbackList = new FragmentCuxPrimerFeedbackList();

        Bundle args = new Bundle();
        args.putString(KEY_DEVICE_ID, deviceId);
        args.putString(KEY_PRODUCTS, products);
        args.putBoolean(KEY_IS_CUSTOMER_SUPPORT, isCustomerSupport);
        args.putString(KEY_KNOWN_PRODUCTS, knownProducts);
        args.putBoolean(KEY_SHOW_LIST, showList);

        fragmentCuxPrimerFeedbackList.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_cs_container, fragmentCuxPrimerFeedbackList, FragmentCuxPrimerFeedbackList.class.getName())
                .addToBackStack(null)
                .commit();

    }

    /**
     * A new fragment's getTag() is still null here, so the dialog is shown with a null tag; its
     * save or skip callback continues in onEmailSaved or onSkip.
     */
    private void showPrimerEmail() {
        FragmentCuxPrimerEmail fragmentCuxPrimerEmail = new FragmentCuxPrimerEmail();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_CUSTOMER_SUPPORT, isCustomerSupport);
        fragmentCuxPrimerEmail.setArguments(args);
        fragmentCuxPrimerEmail.show(getSupportFragmentManager(), fragmentCuxPrimerEmail.getTag());
    }

    /**
     * A fresh instance is created on each call and the field follows it. The class-name tag lets
     * onCreate find it after recreation and lets onBackPressed recognise it.
     */
    private void showFragmentCuxPrimerOpinion() {
        primerOpinionFragment = null;
        primerOpinionFragment = FragmentCuxPrimerOpinion.newInstance(isCustomerSupport, mTextWatcher);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_cs_container, primerOpinionFragment, FragmentCuxPrimerOpinion.class.getName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The dialog's Next callback arrives in onSendLogFilesNext, which records the checkbox and
     * moves on to the email dialog.
     */
    private void showPrimerSendLogFiles() {

        FragmentCuxPrimerSendLogFiles fragmentCuxPrimerSendLogFiles = new FragmentCuxPrimerSendLogFiles();
        fragmentCuxPrimerSendLogFiles.show(getSupportFragmentManager(), fragmentCuxPrimerSendLogFiles.getTag());

    }


    /**
     * The title and body switch to the support wording when isCustomerSupport is set. The dialog
     * is non-cancelable, so only Done, handled in onPositiveClick, closes it and the activity.
     */
    @Override
    public void onShowFeedbackAlertDialog() {

        String title = getString(R.string.feedback_sent);
        String body = getString(R.string.thank_you_for_your_feedback);

        if (isCustomerSupport) {
            title = getString(R.string.support_request_sent);
            body = getString(R.string.we_will_contact_you);
        }

        alertMkitDialog = AlertMkitDialog.newInstance(title, body);

        alertMkitDialog.setPositiveText(getString(R.string.done))
                .setPositiveTextColor(ContextCompat.getColor(this, R.color.skin_main_text_light))
                .setTitleTextColor(ContextCompat.getColor(this, R.color.skin_main_text_light))
                .setMessageTextColor(ContextCompat.getColor(this, R.color.skin_main_subtext_dark))
                .showNegativeButton(false)
                .showPositiveButton(true)
                .setCancelable(false);
        alertMkitDialog.show(getSupportFragmentManager(), "");

        // Clearing the lock here lets back work again, and isCSFeedbackSent is what
        // onPositiveClick reports to the caller.
        isSendingFeedback = false;
        isCSFeedbackSent = true;
    }

    @Override
    protected void onLoggedOut() {
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onSkip() {
        // Skipping sends with an empty email rather than null; the email dialog is not shown again
        // by this path.
        email = "";
        sendCSFeedbackProcess();
        Log.i(TAG, "onSkip : isSendLogsChecked: " + isSendLogsChecked);
    }

    @Override
    public void onEmailSaved(String email) {
        this.email = email;
        sendCSFeedbackProcess();
        Log.i(TAG, "onEmailSaved : isSendLogsChecked: " + isSendLogsChecked);
    }

    /**
     * Needs primerOpinionFragment to be non-null. The text is locked before submitting so it
     * cannot change mid-send, and the keyboard is hidden afterwards.
     */
    private void sendCSFeedbackProcess() {

        primerOpinionFragment.enableOpinionEditText(false);

        sendCSFeedback();

        //---------- CLOSE KEYBOARD ---------------//
        primerOpinionFragment.hideSoftKeyboard();

    }

    private void showSendLogs(boolean b) {
        if (primerOpinionFragment != null) {
            primerOpinionFragment.showSendLogs(b);
        }
    }

    /**
     * For customer support this brings back the send-logs option that onOptionsItemSelected hid
     * before sending.
     */
    @Override
    public void onDismiss() {
        if (isCustomerSupport) {
            showSendLogs(true);
        }
    }

    @Override
    public void onPositiveClick() {
        if(alertMkitDialog != null){
            alertMkitDialog.dismiss();
        }
        // The caller receives RESULT_OK even when isCSFeedbackSent is false; the extra tells the
        // two cases apart.
        Intent result = new Intent();
        result.putExtra(KEY_IS_CS_FEEDBACK_SENT, isCSFeedbackSent);
        setResult(RESULT_OK, result);
        Log.i(TAG, "isCSFeedbackSent: " + isCSFeedbackSent);
        finish();
    }

    @Override
    public void enableSubmitButton() {
        sendMenuItem.setEnabled(true);
    }

    @Override
    public void disableSubmitButton() {
        sendMenuItem.setEnabled(false);
    }


    /**
     * The send item stays disabled while progress is visible, and hideProgressBar turns it back
     * on.
     */
    @Override
    public void showProgressBar() {
        sendMenuItem.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        sendMenuItem.setEnabled(true);
        progress.setVisibility(View.GONE);
    }

    /**
     * Undoes what a send attempt locked: the back lock, the send item and the text field, so the
     * user can retry after the snackbar.
     */
    @Override
    public void noNetwork() {
        isSendingFeedback = false;
        sendMenuItem.setEnabled(true);
        primerOpinionFragment.enableOpinionEditText(true);
        UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    @Override
    public void onError(String e) {
        Toast.makeText(this, e, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSendLogFilesNext(boolean isChecked) {
        showPrimerEmail();
        // Stored after the email dialog is requested; sendCSFeedback reads the log choice from the
        // opinion fragment instead.
        isSendLogsChecked = isChecked;
    }

    @Override
    public void onPrimaryFeedbackListNext(String selectedDeviceId, String selectedDeviceName, String selectedEditionName) {
        // The opinion screen is added before the selected device is stored; this is harmless
        // because sendCSFeedback reads these fields only at send time.
        showFragmentCuxPrimerOpinion();
        Log.i(TAG, "onPrimaryFeedbackListNext: isCustomerSupport: " + isCustomerSupport);

        deviceId = selectedDeviceId;
        deviceName = selectedDeviceName;
        editionName = selectedEditionName;

        Log.i(TAG, "onFeedbackDeviceNext: deviceId: " + deviceId);
        Log.i(TAG, "onFeedbackDeviceNext: deviceName: " + deviceName);
        Log.i(TAG, "onFeedbackDeviceNext: editionName: " + editionName);
    }





    @Override
    public void onBackPressed() {

        // Back is swallowed during a submission so the activity cannot close before the presenter
        // answers.
        if (isSendingFeedback) {
            return;
        }

        if(primerOpinionFragment != null){
            primerOpinionFragment.hideSoftKeyboard();
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // When the list or opinion screen is the only fragment left, popping would leave an
            // empty container, so the activity finishes instead. For example, launched without a
            // device, the list is alone and back closes; after picking a device, back pops the
            // opinion screen and returns to the list.
            if (fm.getFragments().size() == 1) {

                Fragment f = fm.getFragments().get(0);
                String tag = f.getTag();

                if(tag.equals(FragmentCuxPrimerFeedbackList.class.getName())
                        || tag.equals(FragmentCuxPrimerOpinion.class.getName())){
                    finish();
                    return;
                }

            }

            fm.popBackStack();

        } else {
            // With no back stack entries, the default handling applies.
            super.onBackPressed();
        }

    }

}
