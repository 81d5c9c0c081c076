/*
 * Builds the splash screen from values held in ConfigurationHelper. onCreateView chooses between a
 * dark and a green layout from a theme flag. onViewCreated then fills the title and logo from
 * configured resource ids, or hides both and reveals a wordmark image when either id is missing.
 * The null checks and the error catch let layouts that lack these views still display as inflated.
 */
package com.tallavik.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.presenter.SplashPresenter;

public class SplashFragment extends Fragment {

    private Intent mGetIntent;
    private SplashPresenter mPresenter;
    private ImageView wordmarkIv, logoIv;
    private AppCompatTextView titleTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // When the flag is true the dark layout is used; in every other case the green layout is
        // inflated.
        boolean isDarkTheme = ConfigurationHelper.getInstance(getContext()).getBoolean("KEY_BOOLEAN_IS_DARK_THEME");
        int resId = R.layout.cux_activity_splash_green;
        if (isDarkTheme) {
            resId = R.layout.cux_activity_splash_dark;
        }
        return inflater.inflate(resId, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int titleRes = ConfigurationHelper.getInstance(getContext())
                .getInt("KEY_INT_TITLE_RESOURCE"); // user defined resource
        int logoRes = ConfigurationHelper.getInstance(getContext())
                .getInt("KEY_INT_SPLASH_ICON"); // user defined resource
        // A zero splash icon means none was configured, so the app icon id is read as a fallback.
        if (logoRes == 0) {
            logoRes = ConfigurationHelper.getInstance(getContext())
                    .getInt("KEY_INT_APP_ICON"); // user defined resource
        }


        try {
            logoIv = view.findViewById(R.id.splash_logo);
            titleTv = view.findViewById(R.id.splash_title);
            // Both ids must be nonzero. For example, title set but logo still 0 after the fallback
            // leads to the else branch, which hides both views and shows the wordmark.
            if (titleRes != 0 && logoRes != 0) {
                // Checked because the inflated layout may not contain these views, in which case
                // nothing is set.
                if (logoIv != null && titleTv != null) {
                    titleTv.setText(getString(titleRes));
                    logoIv.setImageResource(logoRes);
                }
            } else {
                if (logoIv != null && titleTv != null) {
                    titleTv.setVisibility(View.GONE);
                    logoIv.setVisibility(View.GONE);
                }

                // check if developer added a wordmark img
                wordmarkIv = view.findViewById(R.id.splash_wordmark);
                // The wordmark is shown only if the layout has a view with this id.
                if (wordmarkIv != null) {
                    wordmarkIv.setVisibility(View.VISIBLE);
                }
            }
        } catch (NoSuchFieldError e) {
            Log.d("SplashFragment", "fields missing. developer chose to customize the whole activity view");
        }
    }
}
