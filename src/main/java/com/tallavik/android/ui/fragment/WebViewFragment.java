/*
 * Hosts a WebView with a progress bar and hands page events to whichever listener interfaces the
 * attaching activity implements. onAttach picks up the listeners, and onCreateView installs a
 * WebViewClient that shows or hides the progress bar and delegates start, finish, error and
 * URL-override decisions to them. Without a listener it falls back to the default WebViewClient
 * behaviour. Connectivity is checked when the view is created and on each loadUrl, and being
 * offline only shows a toast. setStartUrl must be called before onCreateView for the first page to
 * load, and pageFinished and lastLoadUrl decide when navigations are offered to the listener.
 */
package com.tallavik.android.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tallavik.android.core.Utility;
import com.tallavik.android.ui.R;

public class WebViewFragment extends Fragment {
    private static final String TAG = "WebViewFragment";
    private PageLoadErroredListener pageLoadErroredListener;
    private PageLoadFinishedListener pageLoadFinishedListener;
    private PageLoadStartedListener pageLoadStartedListener;
    private UrlLoadingListener urlLoadingListener;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mStartUrl;
    private String mTitle;
    /**
     * Set to true by the first onPageFinished and not cleared afterwards; until then every
     * navigation loads directly.
     */
    private boolean pageFinished = false;
    /**
     * Time in milliseconds of the last successful loadUrl call; 0 until one happens.
     */
    private long lastLoadUrl = 0;

    /**
     * Each interface is checked independently, so the activity may implement any subset; a
     * listener it does not implement is reset to null.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PageLoadErroredListener) {
            pageLoadErroredListener = (PageLoadErroredListener) activity;
        } else {
            pageLoadErroredListener = null;
        }

        if (activity instanceof PageLoadFinishedListener) {
            pageLoadFinishedListener = (PageLoadFinishedListener) activity;
        } else {
            pageLoadFinishedListener = null;
        }

        if (activity instanceof PageLoadStartedListener) {
            pageLoadStartedListener = (PageLoadStartedListener) activity;
        } else {
            pageLoadStartedListener = null;
        }

        if (activity instanceof UrlLoadingListener) {
            urlLoadingListener = (UrlLoadingListener) activity;
        } else {
            urlLoadingListener = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cux_fragment_web_view, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // When offline at creation, no client is installed and the start URL is not loaded; only
        // the toast appears.
        if (Utility.isConnected(getActivity())) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Navigations before the first page finishes, or within 2000 ms of loadUrl,
                    // load directly. Example: loadUrl at 10000 ms and a redirect at 11500 ms gives
                    // 1500 < 2000, so it loads; at 12500 ms the listener is asked.
                    if (!pageFinished || System.currentTimeMillis() - lastLoadUrl < 2000) {
                        view.loadUrl(url);
                    } else {
                        if (urlLoadingListener != null) {
                            boolean handled = urlLoadingListener.shouldOverrideUrlLoading(view, url);
                            // A listener returning true claims the URL; false falls through and
                            // the web view loads it itself.
                            if (handled) {
                                return handled;
                            }
                        }

                        view.loadUrl(url);
                    }

                    // Returning true stops the WebView from loading on its own, since every path
                    // above has either loaded the URL explicitly or left it to the listener.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The progress bar appears on every page start; a listener, if present,
                    // replaces the default super call.
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (pageLoadStartedListener != null) {
                        pageLoadStartedListener.onPageStarted(view, url, favicon);
                    } else {
                        super.onPageStarted(view, url, favicon);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    pageFinished = true;
                    // INVISIBLE hides the bar but keeps its layout space.
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (pageLoadFinishedListener != null) {
                        pageLoadFinishedListener.onPageFinished(view, url);
                    } else {
                        super.onPageFinished(view, url);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (pageLoadErroredListener != null) {
                        pageLoadErroredListener.onPageErrored(view, errorCode, description, failingUrl);
                    } else {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }
            });

            // The start URL is loaded only if it was set before the view was created and is not
            // empty.
            if (mStartUrl != null && !mStartUrl.isEmpty()) {
                mWebView.loadUrl(mStartUrl);
            }
        } else {
            showNoConnectionError();
        }
        return view;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void loadUrl(String url) {
        Log.d(TAG, "loadUrl:" + url);
        if (Utility.isConnected(getActivity())) {
            mWebView.loadUrl(url);
            // The timestamp is recorded only when a load was actually issued, which starts the
            // 2000 ms direct-load window.
            lastLoadUrl = System.currentTimeMillis();
        } else {
            showNoConnectionError();
        }
    }

    private void showNoConnectionError() {
        // Hides the bar only if it is visible, and the toast is shown either way.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
        // getString needs the fragment to be attached, so this must run while it has an activity.
        Toast.makeText(getActivity(), getString(R.string.cux_no_network_connection), Toast.LENGTH_SHORT).show();
    }

    public interface PageLoadErroredListener {
        void onPageErrored(WebView view, int errorCode, String description, String failingUrl);
    }

    public interface PageLoadFinishedListener {
        void onPageFinished(WebView view, String url);
    }

    public interface PageLoadStartedListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

    public interface UrlLoadingListener {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public String getStartUrl() {
        return mStartUrl;
    }

    public void setStartUrl(String startUrl) {
        mStartUrl = startUrl;
    }
}
