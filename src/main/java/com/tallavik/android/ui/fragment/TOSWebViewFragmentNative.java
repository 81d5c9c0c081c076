/*
 * Shows terms content in a ListenableWebView, either from a URL or from an HTML string supplied
 * through the two factory methods. The fragment registers itself as the web view's scroll listener
 * and forwards reached-bottom and page-loaded events to the host activity when that activity also
 * implements ScrollListener. onCreateView reads the source from the arguments, lets saved state
 * override it, and configures the view. onViewCreated then loads the HTML if present and otherwise
 * the URL, and onSaveInstanceState writes both values back for recreation.
 */
package com.tallavik.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tallavik.android.auth.model.SynapseAuthenticationConfig;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.components.ListenableWebView;

public class TOSWebViewFragmentNative extends Fragment implements ListenableWebView.ScrollListener {
    private ListenableWebView webView;
    private String mUrl;
    private String mData;

    /**
     * Only the "url" key is set, so mData stays null and onViewCreated loads the URL.
     */
    public static TOSWebViewFragmentNative createInstanceUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        TOSWebViewFragmentNative fragment = new TOSWebViewFragmentNative();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the "data" key is set; because onViewCreated prefers data, this HTML is loaded with
     * loadData and mUrl stays null.
     */
    public static TOSWebViewFragmentNative createInstanceData(String htmlData) {
        Bundle bundle = new Bundle();
        bundle.putString("data", htmlData);
        TOSWebViewFragmentNative fragment = new TOSWebViewFragmentNative();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_tos_webview, null);
        // The cast requires the layout's root view to be the ListenableWebView itself.
        webView = (ListenableWebView) rootView;
        if (getActivity() instanceof ListenableWebView.ScrollListener) {
            // handleRedirect here always returns false, so the web view is told false when the
            // host is a listener; otherwise the call is skipped.
            webView.handleRedirect(handleRedirect());
        }
        // Routes the web view's scroll and load callbacks to this fragment, which decides what
        // reaches the activity.
        webView.setScrollListener(this);
        webView.setBackgroundColor(getContext().getColor(R.color.transparent));
        webView.setBackground(getActivity().getDrawable(R.drawable.bg_webview_gdpr));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUserAgentString(SynapseAuthenticationConfig.getUserAgent(getActivity()));

        // Arguments are read first and saved-state keys then overwrite them, so restored values
        // win.
        if (getArguments() != null) {
            mUrl = getArguments().getString("url", null);
            mData = getArguments().getString("data", null);
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("url")) {
                mUrl = savedInstanceState.getString("url");
            }
            if (savedInstanceState.containsKey("data")) {
                mData = savedInstanceState.getString("data");
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // HTML data takes priority; the URL is loaded only when no data string was supplied.
        if (mData != null) {
            webView.loadData(mData, "text/html; charset=UTF-8", null);
        } else {
            webView.loadUrl(mUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both keys are written even when null, so after any save containsKey is true and the
        // restored value, null included, replaces the argument value.
        outState.putString("url", mUrl);
        outState.putString("data", mData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onReachedBottom() {
        // Only the fragment the user currently sees forwards the bottom event to the activity.
        if (getUserVisibleHint() && getActivity() instanceof ListenableWebView.ScrollListener) {
            ((ListenableWebView.ScrollListener) getActivity()).onReachedBottom();
        }
    }

    @Override
    public void pageLoaded() {
        // Forwarded only in URL mode; for HTML data mUrl is null, so the activity is not told
        // about page loads.
        if (mUrl != null && getActivity() instanceof ListenableWebView.ScrollListener) {
            ((ListenableWebView.ScrollListener) getActivity()).pageLoaded();
        }
    }

    /**
     * Lets a caller replay the bottom event for a view already flagged as bottomed, because
     * onReachedBottom drops events while the fragment is not user-visible.
     */
    public void checkForBottom() {
        if (getUserVisibleHint() && webView != null && webView.bottomed) {
            onReachedBottom();
        }
    }

    @Override
    public void pageLoadStart(String url) {

    }

    @Override
    public void pageFinished(String url) {

    }

    @Override
    public boolean openWebViewClicksToExternal() {
        return true;
    }

    @Override
    public boolean handleRedirect() {
        return false;
    }
}
