/*
 * Runs a support-request screen: a one-page ViewPager holds a text fragment, a contact e-mail is
 * resolved, and the request is sent through CustomerSupportPresenter from the action-bar send
 * item. Every text edit goes through mTextWatcher to the presenter's validateFeedback, and the
 * FeedbackView callbacks implemented here toggle the send item, the progress view and the page
 * fragments. The send item only exists after onCreateOptionsMenu has run, so callbacks that touch
 * it need the menu created first. When no e-mail can be found, a guest dialog asks for one and
 * reports back through onEmailSaved, while onCancel closes the screen.
 */
package com.tallavik.android.ui.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.core.CustomerSupport;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.custom.AlertMkitDialog;
import com.tallavik.android.ui.fragment.FragmentGuestCustomerSupportEmail;
import com.tallavik.android.ui.fragment.PlaceholderFragment;
import com.tallavik.android.ui.presenter.CustomerSupportPresenter;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.FeedbackView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CustomerSupportActivity extends BaseActivity implements FeedbackView, FragmentGuestCustomerSupportEmail.GuestSupportEmailInterface, AlertMkitDialog.ButtonClickListener {

    private static final String TAG = "CustomerSupport";
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private CustomerSupportPresenter mFeedbackPresenter;
    private ViewPager mViewPager;
    /**
     * Assigned in onCreateOptionsMenu and null before that; every view callback that enables or
     * disables sending dereferences it.
     */
    private MenuItem send;
    private AppCompatCheckBox sendLogsCheckbox;
    private View progress;
    private AlertMkitDialog alertMkitDialog;
    private View helpDevelopers;

    /**
     * Handed to each page fragment the adapter creates, so every edit sends the whole current text
     * to the presenter with 0 as the second argument.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            mFeedbackPresenter.validateFeedback(editable.toString(), 0);
        }
    };
    /**
     * Filled in onCreate or by onEmailSaved and passed unchanged to submitFeedback; it stays null
     * if the logged-in lookup throws and the dialog is not completed.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this extra, deviceId keeps its field default of "0".
        if (getIntent() != null && getIntent().hasExtra("deviceId")) {
            deviceId = getIntent().getStringExtra("deviceId");
        }

        // Created before the layout and pager exist, so the presenter is ready before any fragment
        // can fire mTextWatcher.
        mFeedbackPresenter = new CustomerSupportPresenter(this, this);

        setContentView(R.layout.cux_customer_support_activity);
        helpDevelopers = findViewById(R.id.helpDevelopers);

        sendLogsCheckbox = findViewById(R.id.sendLogsCheckbox);
        // Only the tint changes here; whether logs are sent is read from isChecked() at submit
        // time.
        sendLogsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.accent)));
                } else {
                    buttonView.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#555555")));
                }
            }
        });

        progress = findViewById(R.id.progress);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        showBackButton();
        mViewPager.setCurrentItem(0);

            // Anonymous users get the configured "supportEmail" value, and logged-in users get the
            // login of their cached primary e-mail. Any exception in that chain is logged and
            // leaves email unset.
            if (!CertAuthenticationModel.getInstance().isLoggedIn()) {
                email = ConfigurationHelper.getInstance(this).getString("supportEmail");
            } else {
                try {
                    email = CertAuthenticationModel.getInstance().getCachedLoggedInUserData().GetPrimaryEmail().Login;
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    e.printStackTrace();
                }
            }

            // Without a known e-mail address, ask the user for one
            if (TextUtils.isEmpty(email)) {
                // Reached for an empty configured value as well as for a failed lookup.
                new FragmentGuestCustomerSupportEmail().show(getSupportFragmentManager(), "email");
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button just closes the screen without submitting.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            CustomerSupport.Category category;
            category = CustomerSupport.Category.CUSTOMER_SUPPORT;

            // Keyboards are closed before reading the text so the success dialog is not shown
            // under an open keyboard.
            mSectionsPagerAdapter.hideAllSoftKeyboard();

            // This needs the page 0 fragment to have been instantiated by the adapter and still be held by
            // its weak reference.
            String description = mSectionsPagerAdapter.getFragmentByPosition(0).getDescription();

            String title = null;
            if (!TextUtils.isEmpty(description)) {
                // The title is the description cut to at most 50 characters. A 120-character
                // description gives its first 50, a 30-character one is used whole, and an empty
                // or null description leaves the title null.
                int length;
                if (description.length() < 50) {
                    length = description.length();
                } else {
                    length = 50;
                }
                title = description.substring(0, length); // Title is the first 50 characters of the description
            }

            String uuid = null;
            // The UUID is sent only for a logged-in user and stays null otherwise.
            if (CertAuthenticationModel.getInstance().isLoggedIn()) {
                uuid = CertAuthenticationModel.getInstance().getLoggedInUUid();
            }

            // The checkbox state and the deviceId from the intent (or "0") are passed along with
            // the text.
            mFeedbackPresenter.submitFeedback(category, uuid, email, title, description, sendLogsCheckbox.isChecked(), deviceId);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected Presenter getPresenter() {
        return mFeedbackPresenter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cux_v2_send_feedback, menu);
        // Sending starts disabled and only becomes possible through enableSubmitButton or the
        // progress and network callbacks.
        send = menu.findItem(R.id.action_settings);
        send.setEnabled(false);

        return true;
    }

    @Override
    public void enableSubmitButton() {
        send.setEnabled(true);
    }

    @Override
    public void disableEditText() {
        // Tries positions 0 to 2 although the adapter has one page. A position with no entry makes
        // references.get return null and the call throw, and the per-position catch lets the other
        // positions still be tried.
        for (int i = 0; i < 3; i++) {
            try {
                mSectionsPagerAdapter.getFragmentByPosition(i).disableText();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void disableSubmitButton() {
        send.setEnabled(false);
    }

    @Override
    public void showProgressBar() {
        send.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Sending is re-enabled whether or not the current text passed validation.
     */
    @Override
    public void hideProgressBar() {
        send.setEnabled(true);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void noNetwork() {
        // Sending is re-enabled so the user can retry once the network returns.
        send.setEnabled(true);
        UiUtils.createNoNetworkSnackbarAndShow(CustomerSupportActivity.this,
                findViewById(android.R.id.content));
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Maps each page position to its fragment without keeping the fragment alive, so lookups
         * can yield null after collection. Both getItem and instantiateItem write to it because a
         * fragment restored by the FragmentManager reaches instantiateItem without a call to
         * getItem.
         */
        public final HashMap<Integer, WeakReference<PlaceholderFragment>> references = new HashMap<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            // Each page gets the activity's shared watcher, so any page's edits feed the same
            // validation.
            fragment = PlaceholderFragment.newInstance(2, mTextWatcher);
            references.put(position, new WeakReference((PlaceholderFragment) fragment));
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Replaces the entry made in getItem with the fragment actually attached, including
            // restored ones.
            references.put(position, new WeakReference<>((PlaceholderFragment) fragment));
            return fragment;
        }

        public void hideAllSoftKeyboard() {
            // One try wraps the whole loop, so the first cleared reference or failure stops the
            // remaining fragments from hiding their keyboards.
            try {
                for (Integer key : references.keySet()) {
                    references.get(key).get().hideSoftKeyboard();
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        public PlaceholderFragment getFragmentByPosition(int pos) {
            // Returns null when the weak reference was cleared, and throws NullPointerException
            // when the position was never recorded.
            return references.get(pos).get();
        }

        @Override
        public int getCount() {
            // Only position 0 is ever created, which is why submit reads the description from page
            // 0 alone.
            return 1;
        }
    }

    @Override
    public void onError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onLoggedOut() {
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onEmailSaved(String email) {
        this.email = email;
    }

    String deviceId = "0";

    @Override
    public void onShowFeedbackAlertDialog() {
        // The dialog cannot be cancelled and shows only the positive button, so onPositiveClick is
        // the single way out. It dismisses the dialog and closes the activity.
        alertMkitDialog = AlertMkitDialog.newInstance(getString(R.string.support_request_sent), getString(R.string.we_will_contact_you));
        alertMkitDialog.setPositiveText(getString(R.string.done))
                .setPositiveTextColor(ContextCompat.getColor(this, R.color.skin_main_text_light))
                .setTitleTextColor(ContextCompat.getColor(this, R.color.skin_main_text_light))
                .setMessageTextColor(ContextCompat.getColor(this, R.color.skin_main_subtext_dark))
                .showNegativeButton(false)
                .showPositiveButton(true)
                .setCancelable(false);
        alertMkitDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public boolean isEmailOptional() {
        // Always false for this screen.
        return false;
    }

    @Override
    public void onPositiveClick() {
        if (alertMkitDialog != null) {
            alertMkitDialog.dismiss();
        }
        finish();
    }

    /**
     * Left empty because the negative button is hidden.
     */
    @Override
    public void onNegativeClick() {

    }
}
