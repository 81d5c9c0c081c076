package com.tallavik.android.ui.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for terms pages that tells its listener when the page has loaded and when the user
 * has scrolled to its end (bottomed stays true from then on).
 */
public class ListenableWebView extends WebView {

    public interface ScrollListener {
        void onReachedBottom();

        void pageLoaded();

        void pageLoadStart(String url);

        void pageFinished(String url);

        /** Whether a tapped link opens in the browser instead of here. */
        boolean openWebViewClicksToExternal();

        boolean handleRedirect();
    }

    public boolean bottomed = false;
    private ScrollListener mScrollListener;
    private boolean mHandleRedirect = false;

    public ListenableWebView(Context context) {
        this(context, null);
    }

    public ListenableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mScrollListener != null) mScrollListener.pageLoadStart(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mScrollListener != null) {
                    mScrollListener.pageFinished(url);
                    mScrollListener.pageLoaded();
                }
                checkBottom();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Redirects (no user gesture) stay here when the host handles them itself.
                if (mHandleRedirect && !request.hasGesture()) return false;
                if (mScrollListener != null && mScrollListener.openWebViewClicksToExternal()) {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        return true;
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }
                }
                return false;
            }
        });
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    public void handleRedirect(boolean handleRedirect) {
        mHandleRedirect = handleRedirect;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkBottom();
    }

    private void checkBottom() {
        // A page shorter than the view counts as read to its end.
        float contentHeight = getContentHeight() * getScale();
        if (contentHeight - (getHeight() + getScrollY()) <= 1) {
            bottomed = true;
            if (mScrollListener != null) mScrollListener.onReachedBottom();
        }
    }
}
