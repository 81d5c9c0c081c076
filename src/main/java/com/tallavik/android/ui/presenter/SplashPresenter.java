package com.tallavik.android.ui.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.view.SplashView;

/**
 * Decides where the splash goes once it has shown for KEY_LONG_MINIMUM_SPLASH_TIME: a signed-in
 * account (or a guest, when KEY_BOOLEAN_GO_IN_DIRECTLY_WHEN_GUEST) goes to the landing page, an
 * account without an active certificate to the SSO screen, anyone else to the start screen.
 */
public class SplashPresenter extends Presenter<SplashView> {
    private final BaseActivity mActivity;
    private final long mCreated = SystemClock.elapsedRealtime();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SplashPresenter(BaseActivity activity, SplashView view) {
        super(activity, view);
        mActivity = activity;
    }

    public void startNextActivity() {
        long minimum = ConfigurationHelper.getInstance(mContext).getLong("KEY_LONG_MINIMUM_SPLASH_TIME");
        long wait = Math.max(0, minimum - (SystemClock.elapsedRealtime() - mCreated));
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing()) return;
                mActivity.startActivity(nextIntent());
                mView.close();
            }
        }, wait);
    }

    private Intent nextIntent() {
        CertAuthenticationModel model = CertAuthenticationModel.getInstance();
        Intent landing = IntentFactory.getLandingPageIntent(mContext);
        boolean guestGoesIn = model.isCertLoggedInAnon()
                && ConfigurationHelper.getInstance(mContext).getBoolean("KEY_BOOLEAN_GO_IN_DIRECTLY_WHEN_GUEST");
        if (landing != null && ((model.isLoggedIn() && !model.isCertLoggedInAnon()) || guestGoesIn)) {
            return landing.putExtra(IntentFactory.IS_GUEST_USER_EXTRA, guestGoesIn);
        }
        if (model.isLoggedInAndNoActiveAuthCert()) {
            return IntentFactory.CreateSSOStartIntent(mContext);
        }
        return IntentFactory.createStartIntent(mContext);
    }

    /** A logout while the splash shows goes to the start screen. */
    public void onLoggedOut() {
        mHandler.removeCallbacksAndMessages(null);
        mActivity.startActivity(IntentFactory.createStartIntent(mContext));
        mView.close();
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
