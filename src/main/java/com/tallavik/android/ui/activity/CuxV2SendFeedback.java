/*
 * Collects feedback on a tabbed ViewPager, with a bug report page at tab 0 and a suggestion page
 * at tab 1, and submits it through CustomerSupportPresenter. Each page's text edits go through one
 * shared TextWatcher, which has the presenter validate the text for the selected tab. The
 * FeedbackView callbacks then enable or disable the send menu item and toggle the progress view.
 * Pressing send calls process directly when an email is known. Otherwise FragmentFeedbackEmail
 * asks for one, and both saving and skipping it lead to process. After a successful send, a
 * dialog's positive button closes the activity.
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

import com.google.android.material.tabs.TabLayout;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.core.CustomerSupport;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.custom.AlertMkitDialog;
import com.tallavik.android.ui.fragment.FragmentFeedbackEmail;
import com.tallavik.android.ui.fragment.PlaceholderFragment;
import com.tallavik.android.ui.presenter.CustomerSupportPresenter;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.FeedbackView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Implements AlertMkitDialog.ButtonClickListener so the success dialog's buttons report back to
 * this activity.
 */
public class CuxV2SendFeedback extends BaseActivity implements FeedbackView,
    FragmentFeedbackEmail.GuestSupportEmailInterface, AlertMkitDialog.ButtonClickListener {
    protected SectionsPagerAdapter mSectionsPagerAdapter;
    protected ViewPager mViewPager;
    protected View progress;
    protected MenuItem send;

    private static final String TAG = "Feedback";
    protected String email;
    protected View helpDevelopers;
    protected AppCompatCheckBox sendLogsCheckbox;
    protected CustomerSupportPresenter mFeedbackPresenter;
    TabLayout tabLayout;
    /**
     * Passed to each page through PlaceholderFragment.newInstance. Every change it receives sends
     * the full text and the selected tab position to the presenter for validation.
     */
    protected TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            mFeedbackPresenter.validateFeedback(s.toString(), tabLayout.getSelectedTabPosition());
        }
    };

    /**
     * The page to open first, read from the "index" extra. It defaults to 0, the bug report page.
     */
    protected int index = 0;
    /**
     * Sent with the feedback. It keeps the value "0" unless the launching intent has a "deviceId"
     * extra.
     */
    String deviceId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().hasExtra("deviceId")) {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        // Created before setContentView. The text watcher uses it, and getPresenter returns it to
        // the base class.
        mFeedbackPresenter = new CustomerSupportPresenter(this, this);
        setContentView(R.layout.cux_v2_activity_send_feedback);

        helpDevelopers = findViewById(R.id.helpDevelopers);

        sendLogsCheckbox = (AppCompatCheckBox) findViewById(R.id.sendLogsCheckbox);
        // The checkbox tint is the accent color when checked and a fixed gray when not.
        sendLogsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.accent)));
                    else
                        buttonView.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#555555")));
                }
            }
        );

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        progress = findViewById(R.id.progress);
        if (getIntent() != null) {
            index = getIntent().getIntExtra("index", 0);
        }
        getColor(R.color.cux_v7_normal_text_color_light);
        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Together with the ViewPagerOnTabSelectedListener added below, this keeps the pager and
        // the tabs in step in both directions. A swipe selects the tab, and a tab tap moves the
        // pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        helpDevelopers.setVisibility(View.VISIBLE);
        // The log-sharing section is shown only on tab 0, because process attaches logs only for
        // bug reports.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        helpDevelopers.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        helpDevelopers.setVisibility(View.GONE);
                        break;
                    default:
                        helpDevelopers.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        showBackButton();
        // Applied after both listeners are in place, so the selected tab and the helpDevelopers
        // visibility follow the requested page.
        mViewPager.setCurrentItem(index);
        // The email is filled in only for a logged-in user whose app is allowed. Any exception
        // while reading the cached user data leaves email unset, so sending falls back to the
        // email dialog.
        if (CertAuthenticationModel.getInstance().isLoggedIn()) {
            try {
                if (CertAuthenticationModel.getInstance().isAppAllowedToUseThisApp()) {
                    email = CertAuthenticationModel.getInstance().getCachedLoggedInUserData().GetPrimaryEmail().Login;
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_settings) {
            // With an email known, sending goes straight to process. Otherwise the email dialog
            // opens, and its onEmailSaved and onCancel callbacks both call process.
            if (!TextUtils.isEmpty(email))
                process();
            else {
                FragmentFeedbackEmail f = new FragmentFeedbackEmail();
                f.show(getSupportFragmentManager(), "email");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onLoggedOut() {

    }

    @Override
    protected Presenter getPresenter() {
        return mFeedbackPresenter;
    }

    private void process() {
        // The description comes from the selected page through the adapter's weak references, so
        // that page must already have been instantiated.
        int tabIndex = tabLayout.getSelectedTabPosition();
        mSectionsPagerAdapter.hideAllSoftKeyboard();
        String description = mSectionsPagerAdapter.getFragmentByPosition(tabIndex).getDescription();
        String title = null;
        // The title is the first 50 characters of the description. A 120-character text gives
        // characters 0 to 49, and a 30-character text is used whole. An empty description gets a
        // per-tab default below.
        if (!TextUtils.isEmpty(description))
            title = description.substring(0, description.length() < 50 ? description.length() : 50);
        CustomerSupport.Category category;
        // Tab 0 maps to BUG_REPORT and tab 1 to FEATURE_REQUEST. Any other position maps to
        // GENERAL, and each branch has its own default title.
        if (tabIndex == 0) {
            category = CustomerSupport.Category.BUG_REPORT;
            if (TextUtils.isEmpty(title))
                title = getString(R.string.cux_feedback_i_have_problem);
        } else if (tabIndex == 1) {
            category = CustomerSupport.Category.FEATURE_REQUEST;
            if (TextUtils.isEmpty(title))
                title = getString(R.string.cux_feedback_i_have_suggestion);
        } else {
            category = CustomerSupport.Category.GENERAL;
            if (TextUtils.isEmpty(title))
                title = getString(R.string.cux_feedback_other);
        }
        // The uuid is sent only when the app is allowed and a user is logged in. Otherwise it is
        // null.
        String uuid = CertAuthenticationModel.getInstance().isAppAllowedToUseThisApp()
            && CertAuthenticationModel.getInstance().isLoggedIn() ? CertAuthenticationModel.getInstance().getLoggedInUUid() : null;
        // Logs are requested only for the bug report tab, and only when the checkbox is ticked.
        mFeedbackPresenter.submitFeedback(category, uuid, email, title, description
            , tabIndex == 0 && sendLogsCheckbox.isChecked(), deviceId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cux_v2_send_feedback, menu);
        send = menu.findItem(R.id.action_settings);
        // The send item starts disabled each time the menu is built, and the validation callbacks
        // enable it. The other methods that use send assume the menu already exists.
        send.setEnabled(false);
        return true;
    }

    @Override
    public void enableSubmitButton() {
        send.setEnabled(true);
    }

    @Override
    public void disableEditText() {
        // Each page is disabled in its own try. An exception for one position is printed and the
        // loop moves on to the next.
        for (int i=0; i < 3; i++) {
            try {
                mSectionsPagerAdapter.getFragmentByPosition(i)
                        .disableText();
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
        // Submit stays disabled while the request runs. It is enabled again when the progress
        // hides or when the network is missing.
        send.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        send.setEnabled(true);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void noNetwork() {
        send.setEnabled(true);
        UiUtils
            .createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    @Override
    public void onError(String e) {
        Toast.makeText(this, e, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        // Skipping the email dialog still submits without an email, which isEmailOptional allows
        // by returning true.
        process();
    }

    @Override
    public boolean isEmailOptional() {
        return true;
    }

    @Override
    public void onEmailSaved(String email) {
        this.email = email;
        process();
    }

    @Override
    public void onShowFeedbackAlertDialog() {
        // The dialog has only a positive button and cannot be cancelled, so onPositiveClick is the
        // way out and it closes the activity.
        alertMkitDialog = AlertMkitDialog.newInstance(getString(R.string.feedback_sent), getString(R.string.thank_you_for_your_feedback));

        alertMkitDialog.setPositiveText(getString(R.string.done)).setPositiveTextColor(
                ContextCompat.getColor(CuxV2SendFeedback.this,
                        R.color.skin_main_text_light)
        ).setTitleTextColor(
                ContextCompat.getColor(CuxV2SendFeedback.this,
                        R.color.skin_main_text_light)
        ).setMessageTextColor(ContextCompat.getColor(this, R.color.skin_main_subtext_dark)).
                showNegativeButton(false)
                .showPositiveButton(true).setCancelable(false);


        alertMkitDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onNegativeClick() {

    }

    private AlertMkitDialog alertMkitDialog;

    @Override
    public void onPositiveClick() {
        // The null check covers a click arriving before onShowFeedbackAlertDialog has set the
        // field.
        if (alertMkitDialog != null) {
            alertMkitDialog.dismiss();
        }
        finish();
    }

    /**
     * The base FragmentPagerAdapter creates and caches the pages. The references map lets the
     * activity reach a page by its position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Weak references keep the adapter from holding fragments alive. Fragments are recorded
         * when instantiated, whether newly created or restored.
         */
        public HashMap<Integer, WeakReference<PlaceholderFragment>> references = new HashMap<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each new page gets its position and the shared text watcher. It is recorded here and
            // again in instantiateItem.
            PlaceholderFragment fragment = PlaceholderFragment.newInstance(position, mTextWatcher);
            references.put(position, new WeakReference<PlaceholderFragment>(fragment));
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already held by the FragmentManager and calls
            // getItem only when none exists. Recording here therefore also catches restored pages.
            Object item = super.instantiateItem(container, position);
            if (item instanceof PlaceholderFragment) {
                references.put(position, new WeakReference<PlaceholderFragment>((PlaceholderFragment) item));
            }
            return item;
        }

        @Override
        public int getCount() {
            // There are two pages, so only positions 0 and 1 exist in the map.
            return 2;
        }

        public void hideAllSoftKeyboard() {
            try {
                // Any exception, such as a page whose weak reference has been cleared, quietly
                // ends the loop.
                for (Integer i : references.keySet()) {
                    references.get(i).get().hideSoftKeyboard();
                }
            } catch (Exception e) {

            }
        }

        public PlaceholderFragment getFragmentByPosition(int pos) {
            // Returns null if the page has been collected. It throws NullPointerException for a
            // position that was never recorded.
            return references.get(pos).get();
        }
    }
}
