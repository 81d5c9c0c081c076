/*
 * Shows the first consent page: a yes/no choice made with two radio buttons, plus an underlined
 * privacy-policy line. The host activity must implement OnPermissionAction, because onAttach casts
 * the context to it. Checking yes calls onAccept and checking no calls onDisagree. Tapping the
 * policy text opens the policy URL from resources in WebViewActivity. onResume reports page index
 * 0.
 */
package com.tallavik.android.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.WebViewActivity;

public class FragmentContactPermissionStart extends Fragment {
    private AppCompatTextView privacyPolicy;
    private OnPermissionAction mlistener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnPermissionAction.
        mlistener = (OnPermissionAction) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cux_contact_permission_gdpr1, null);
        privacyPolicy = view.findViewById(R.id.privacyPolicy);
        String content = getString(com.tallavik.android.ui.R.string.cux_gdpr_marketing_policy_linkplease_see_razer_s_privacy_policy_at_http_www_razer_com_privacy_policy);
        SpannableString spanString = new SpannableString(content);
        // The underline spans the whole string, so the full line reads as a link.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        privacyPolicy.setText(spanString);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getContext().getString(R.string.cux_url_privacy_policy);
                // Both the page title and the URL come from string resources.
                WebViewActivity.startActivity(getContext(), getContext().getString(R.string.cux_privacy_policy), url, true);
            }
        });
        AppCompatRadioButton yes = view.findViewById(R.id.yes);
        AppCompatRadioButton no = view.findViewById(R.id.no);

        // Fires on both check and uncheck. Only checking notifies the host and applies the accent
        // tint. Unchecking restores white.
        yes.setOnCheckedChangeListener(new AppCompatRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mlistener != null) {
                        mlistener.onAccept();
                    }
                    buttonView.setButtonTintList(ColorStateList.valueOf(getContext().getColor(R.color.accent)));
                } else {
                    buttonView.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
                }
            }
        });

        // Mirrors the yes button but reports onDisagree.
        no.setOnCheckedChangeListener(new AppCompatRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mlistener != null) {
                        mlistener.onDisagree();
                    }
                    buttonView.setButtonTintList(ColorStateList.valueOf(getContext().getColor(R.color.accent)));
                } else {
                    buttonView.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page index 0. The accept fragment reports 1.
        if (mlistener != null) mlistener.onPageId(0);
    }

    public interface OnPermissionAction {
        void onAccept();

        void onDisagree();

        void onPageId(int pos);
    }
}
