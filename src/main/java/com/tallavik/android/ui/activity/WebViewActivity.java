/*
 * Hosts WebViewFragment to show one page under a title, both taken from extras that startActivity
 * sets. onCreate reads the title, URL and the openLinksToExternal flag, then hands title and URL
 * to the fragment declared in the layout. The fragment reports page start, finish and error back
 * through the listener methods, which only log. When the flag is set, shouldOverrideUrlLoading
 * sends each navigated URL to an ACTION_VIEW intent and returns true, so the web view does not
 * load it itself.
 */
package com.tallavik.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import com.tallavik.android.auth.presenter.OOBEPresenter;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.fragment.WebViewFragment;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.UiUtils;

public class WebViewActivity extends BaseActivity implements WebViewFragment.UrlLoadingListener, WebViewFragment.PageLoadStartedListener, WebViewFragment.PageLoadFinishedListener, WebViewFragment.PageLoadErroredListener {

    private static String TAG = "WebViewActivity";

    private WebViewFragment mWebViewFragment;

    /**
     * Defaults to false when the extra is missing.
     */
    private boolean openLinksToExternal;
    private String mPageUrl;
    private String mPageTitle;
    /**
     * Start the web view activity.
     *
     * @param context
     * @param title               - The title to show on top
     * @param url                 - The url to load
     * @param openLinksToExternal - Whether to open links in external browser
     */
    public static void startActivity(final Context context, final String title, final String url,  boolean openLinksToExternal) {


        Log.d(TAG, "startActivity. url:" + url);

        final Intent intent = new Intent(context, WebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context, which Android
        // requires for starting an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These keys must match the ones onCreate reads back.
        intent.putExtra("com.tallavik.cux.base.IntentFactory.EXTRA_PAGE_TITLE", title);
        intent.putExtra("com.tallavik.cux.base.IntentFactory.EXTRA_PAGE_URL", url);
        intent.putExtra("openLinksToExternal", openLinksToExternal);
        context.startActivity(intent);
    }

    /**
     * Only logs; it does not pass the URL to the fragment.
     */
    public void loadUrl(String pageUrl) {
        Log.i(TAG, "loadUrl - " + pageUrl);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoginRequired(false);
        setContentView(R.layout.cux_activity_web_view);

        final Intent intent = getIntent();
        mPageTitle = intent.getStringExtra("com.tallavik.cux.base.IntentFactory.EXTRA_PAGE_TITLE");
        openLinksToExternal = intent.getBooleanExtra("openLinksToExternal", false);

        // A null or blank title keeps the activity's default title.
        if (mPageTitle != null && mPageTitle.trim().length() > 0) {
            setTitle(mPageTitle);
        }

        // mPageUrl is not restored from savedInstanceState, so on every creation it is read from
        // the extra here.
        if (mPageUrl == null || mPageUrl.isEmpty()) {
            mPageUrl = getIntent().getStringExtra("com.tallavik.cux.base.IntentFactory.EXTRA_PAGE_URL");
            Log.d(TAG, "url from extra:" + mPageUrl);
        }

        // The action bar may be absent depending on the theme; the up arrow arrives as
        // android.R.id.home in onOptionsItemSelected.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The fragment comes from the layout; if it is not found, no page is loaded.
        mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.mvpWebViewFragment);
        if (mWebViewFragment != null) {
            mWebViewFragment.setTitle(mPageTitle);
            mWebViewFragment.loadUrl(mPageUrl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onLoggedOut() {
        startActivity(IntentFactory.createStartIntent(this));
        finish();
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    public void onPageErrored(WebView view, int errorCode, String description, String failingUrl) {
        Log.i(TAG, "onPageErrored - " + failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i(TAG, "onPageFinished - " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i(TAG, "onPageStarted - " + url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the host handled the URL; false lets it load the page
        // in place.
        if(openLinksToExternal){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(i);
        }
        return openLinksToExternal;
    }


    private boolean isNetworkConnected() {
        return UiUtils.hasNetwork(this);
    }


    /**
     * An empty array means there are no OOBE presenters for this screen.
     */
    @Override
    public OOBEPresenter[] getPresenters() {
        return new OOBEPresenter[0];
    }
}
