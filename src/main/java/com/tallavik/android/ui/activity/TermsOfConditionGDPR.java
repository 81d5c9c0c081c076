/*
 * Shows a series of terms sections one page at a time in a ViewPager and returns consent tokens to
 * the caller. The pages come either from a single "url" extra or from the JSON last fetched by
 * TOSGetIntentService. When that service is still running, completeReceiver runs procesJSONTOS
 * again once the completion broadcast arrives. A page must be scrolled to the bottom before the
 * agree button unlocks, and some pages also need the age checkbox ticked first. Agree moves to the
 * next page, and on the last page it finishes with RESULT_OK and the read and consent tokens;
 * existing users can also decline, which may log them out.
 */
package com.tallavik.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.services.TOSGetIntentService;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.components.ListenableWebView;
import com.tallavik.android.ui.dialogs.DeclineAgreement;
import com.tallavik.android.ui.fragment.TOSWebViewFragmentNative;
import com.tallavik.android.ui.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfConditionGDPR extends AppCompatActivity implements ListenableWebView.ScrollListener,
        DeclineAgreement.DeclineDialogListener {

    /**
     * True once onReachedBottom has revealed the controls for the current page; onPageSelected
     * resets it so each page unlocks once.
     */
    boolean bottomed = false;

    /**
     * Pager position to fragment, filled in both getItem and instantiateItem so that fragments
     * restored by the FragmentManager, which skip getItem, are still found by onPageSelected.
     */
    SparseArray<TOSWebViewFragmentNative> fragmentSparseArray = new SparseArray<>();

    Snackbar sb;


    private ViewPager pager;
    private CuxV2AccentedButton iagree;
    private FrameLayout switcher;
    private FragmentPagerAdapter adapter;
    private AppCompatCheckBox ageConsent;
    private CuxV2AccentedButton idisagree;
    private String scope;
    /**
     * Minimum age per page, parallel to urls; a value of zero or less means the page needs no age
     * checkbox.
     */
    private int[] min_age;
    /**
     * Each entry is either a URL or a complete HTML document built in procesJSONTOS; getItem tells
     * them apart by the "<html>" marker.
     */
    private String[] urls;
    /**
     * Index into urls and min_age; only the agree button advances it, and it is kept across
     * recreation.
     */
    private int currentItem;
    private boolean newUser = true;
    /**
     * Read tokens of all sections joined with ";", for example "a;b;c", returned as the
     * "readToken" result extra.
     */
    private StringBuffer readToken;
    private String finalToken;
    private String mUrl;

    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before procesJSONTOS runs so a completion broadcast arriving during setup is
        // still delivered; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, and
        // onDestroy unregisters it.
        registerReceiver(completeReceiver,new IntentFilter("com.tallavik.cux.services.TOSGetIntentService.KEY_FILTER_COMPLETED"), RECEIVER_NOT_EXPORTED);
        // Saved state is read first: the intent's scope applies only when no scope was restored,
        // while the intent's newUser and url extras override the restored values.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("scope"))
                scope = savedInstanceState.getString("scope");
            newUser = savedInstanceState.getBoolean("newUser");
            currentItem = savedInstanceState.getInt("currentItem");
            if (savedInstanceState.containsKey("mUrl")) {
                mUrl = savedInstanceState.getString("mUrl");
            }
        }
        if(getIntent() != null && getIntent().hasExtra("newUser")){
            newUser = getIntent().getBooleanExtra("newUser", true);
        }
        if (TextUtils.isEmpty(scope) && getIntent() != null && getIntent().hasExtra("scope")) {
            scope = getIntent().getStringExtra("scope");
        }
        if(getIntent() !=null && getIntent().hasExtra("url")){
            mUrl = getIntent().getStringExtra("url");
        }

        // Single-URL mode uses one page whose age comes from the cux_min_age string, or 16 when
        // that string is not a number.
        if(mUrl != null){
            urls = new String[]{mUrl};
            try {
                min_age = new int[] {Integer.parseInt(getString(R.string.cux_min_age))};
            } catch (Exception e) {
                min_age = new int[]{16};
            }
        }

        // New users get a layout with no decline button; existing users get idisagree, which opens
        // the decline confirmation dialog.
        if(newUser) {
            setContentView(R.layout.cux_tac_new_gdpr);
        } else {
            setContentView(R.layout.cux_tac_existing_gdpr);
            idisagree = findViewById(R.id.idisagree);
            idisagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDecline();
                }
            });
        }

        pager = findViewById(R.id.viewPager);

        //min age
        ageConsent = findViewById(R.id.agree);
        String minAge = getString(R.string.cux_min_age);
        String txtMinAge = String.format(getString(R.string.cux_i_am_at_least_s_years_old), minAge);
        ageConsent.setText(txtMinAge);
        // iagree is assigned further down, but this listener reads it only when the box changes
        // state, which happens after onCreate returns.
        ageConsent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iagree.setEnabled(isChecked);
                if(isChecked)
                    buttonView.setButtonTintList(ColorStateList.valueOf(getColor(R.color.accent)));
                else
                    buttonView.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            }
        });

        switcher = findViewById(R.id.switcher);



        iagree = findViewById(R.id.iagree);
        // Stays disabled until onReachedBottom runs for the page, and on pages with an age rule
        // until the checkbox is ticked.
        iagree.setEnabled(false);

        iagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageConsent.setVisibility(View.INVISIBLE);
                // With three pages, taps on pages 0 and 1 advance the pager, reset the checkbox
                // and button, and show the switcher's first child again; the tap on page 2
                // finishes.
                if(pager.getCurrentItem()<urls.length-1){
                    currentItem++;
                    iagree.setEnabled(false);
                    ageConsent.setChecked(false);
                    ageConsent.setVisibility(View.INVISIBLE);
                    switcher.getChildAt(0).setVisibility(View.VISIBLE);
                    pager.setCurrentItem(currentItem);
                } else {
                    // In single-URL mode readToken and finalToken stay null, so the result intent
                    // carries no extras.
                    Intent intent = new Intent();
                    if (readToken != null)
                        intent.putExtra("readToken", readToken.toString());
                    if (finalToken != null)
                        intent.putExtra("finalToken", finalToken);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        // May only show the spinner and return, leaving completeReceiver to finish the setup.
        procesJSONTOS();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mUrl is not written here; after recreation it comes back from the launching intent's
        // "url" extra.
        outState.putString("scope", scope);
        outState.putBoolean("newUser", newUser);
        outState.putInt("currentItem", currentItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(completeReceiver);
    }

    @Override
    public void onBackPressed() {
        // New users leave through the default back handling; existing users go through decline,
        // which logs out a signed-in account.
        if (newUser) {
            super.onBackPressed();
        } else {
            decline();
        }
    }

    private void processArray(){

        // This local adapter is the one given to the pager; the field of the same name is not set.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String url = urls[position];
                TOSWebViewFragmentNative fragment;
                // Documents built by procesJSONTOS start with "<html>" and load as inline data,
                // while a plain address such as the "url" extra loads as a URL.
                if(url.contains("<html>")){
                    fragment = TOSWebViewFragmentNative.createInstanceData(url);
                } else
                    fragment = TOSWebViewFragmentNative.createInstanceUrl(url);
                fragmentSparseArray.put(position, fragment);
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The parent may hand back a fragment that already exists instead of calling
                // getItem, so it is registered here as well.
                Object fragment = super.instantiateItem(container, position);
                fragmentSparseArray.put(position, (TOSWebViewFragmentNative) fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return urls.length;
            }
        };

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each new page must reach its own bottom, so the flag is cleared and the fragment
                // is asked to check its scroll position in case the content is already fully
                // visible.
                bottomed = false;
                if (fragmentSparseArray.get(position) != null) {
                    fragmentSparseArray.get(position).checkForBottom();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showRetry() {
        // The snackbar stays until Retry is tapped; the service restarts with the same scope and
        // its result arrives through completeReceiver.
        sb = UiUtils.createNoNetworkSnackbarPersistentWithRetry(this, findViewById(android.R.id.content), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sb.dismiss();
                        progress.setVisibility(View.VISIBLE);
                        startService(TOSGetIntentService.create(TermsOfConditionGDPR.this, scope));
                    }
                });
        sb.show();
    }

    private void procesJSONTOS(){
        // A running service with no result yet means the data is still on its way.
        if(TOSGetIntentService.isRunning && TOSGetIntentService.getLastResult() == null){
            // still loading, wait for the completion broadcast
            progress.setVisibility(View.VISIBLE);
            return;
        }
        // No URL and no fetched result leaves nothing to show, so the user is offered a retry.
        if(mUrl == null && TOSGetIntentService.getLastResult() == null){
            showRetry();
            return;
        } else if(mUrl == null) {
            JSONObject result = TOSGetIntentService.getLastResult();
            JSONArray sections = null;
            try {
                // Expects "sections" and "consent_token" at the top level and "content" in each
                // section; if any of these is missing, the JSONException below hides the spinner
                // and offers a retry.
                sections = result.getJSONArray("sections");
                urls = new String[sections.length()];
                min_age = new int[sections.length()];
                readToken = new StringBuffer();
                finalToken = result.getString("consent_token");
                for(int i=0;i<sections.length();i++){
                    // Defaults to -1 so a missing or non-integer "minimum_age" means the page has
                    // no age checkbox.
                    min_age[i] = -1;
                    StringBuffer text = new StringBuffer();
                    JSONObject section = sections.getJSONObject(i);
                    if(section.has("minimum_age")) {
                        try {
                            min_age[i] = section.getInt("minimum_age");
                        } catch (Exception e){
                            min_age[i] = -1;
                        }
                    }
                    // Wraps the section content in a UTF-8 HTML page with white text; the page is
                    // closed after the read token is handled.
                    text.append("<html>\n    <head>")
                            .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">")
                            .append("</head >\n    <body style=\"color:white\">")
                            .append(section.getString("content"))
                            .append("<br /><br />");
                    // The separator is added before the lookup, so a section with no "read_token"
                    // leaves an empty slot, for example "a;;c".
                    try {
                        if(i>0)
                            readToken.append(";");
                        readToken.append(section.getString("read_token"));
                    } catch (Exception ignored) {
                    }

                    text.append("</body>\n</html>");
                    urls[i] = text.toString();

                }

            } catch (JSONException e) {
                Log.e("exceptionCaught", "exception:" +e.getMessage());
                progress.setVisibility(View.GONE);
                showRetry();
                return;
            }

            progress.setVisibility(View.GONE);
        }

        // Reached in single-URL mode or after all sections are parsed.
        processArray();

    }

    private void showConfirmDecline() {
        new DeclineAgreement().show(getFragmentManager(), "234234");

    }

    @Override
    public void onReachedBottom(){

        // Runs at most once per page, and does nothing if the views are not set up yet or the
        // activity is finishing.
        if (!bottomed && switcher != null && ageConsent != null && iagree != null && !isFinishing()) {
            final View view = switcher.getChildAt(0);

            final Animation fadeOut = new AlphaAnimation(1.0f, 0);
            fadeOut.setDuration(150);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            view.startAnimation(fadeOut);
            // With min_age 18 the checkbox reads the formatted text with "18" and fades in, and
            // ticking it enables iagree; with no age rule the button is enabled at once.
            if (min_age[currentItem] > 0) {
                String txtMinAge = String.format(getString(R.string.cux_i_am_at_least_s_years_old), min_age[currentItem] + "");
                ageConsent.setText(txtMinAge);

                final Animation fadeIn = new AlphaAnimation(0, 1.0f);
                fadeIn.setDuration(150);
                fadeIn.setStartTime(150);

                ageConsent.setVisibility(View.VISIBLE);
                ageConsent.startAnimation(fadeIn);
            } else {
                iagree.setEnabled(true);
            }
            bottomed = true;
        }
    }

    @Override
    public void pageFinished(String url) {

    }

    @Override
    public void pageLoadStart(String url) {

    }

    @Override
    public void pageLoaded() {
        // Hides the spinner once the page content has loaded.
        progress.setVisibility(View.GONE);
    }

    @Override
    public boolean openWebViewClicksToExternal() {
        return false;
    }

    @Override
    public boolean handleRedirect() {
        return !newUser;
    }

    @Override
    public void decline() {
        // A signed-in user is logged out on a background thread and the app restarts from its
        // launch activity in a cleared task; otherwise this screen just closes with
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        if (CertAuthenticationModel.getInstance().isLoggedIn()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    CertAuthenticationModel.getInstance().logout();
                }
            }.start();

            startActivity(Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent()));
            finish();
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    public void dimiss() {

    }

    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the spinner and reprocesses; procesJSONTOS now finds the service's result or
            // offers a retry.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    procesJSONTOS();
                }
            });
        }
    };
}
