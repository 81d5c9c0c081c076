package com.tallavik.android.ui.presenter;

import android.content.Context;

import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.view.AboutView;

/**
 * The SDK's about screen: its feedback button opens the feedback screen.
 */
public class AboutPresenter extends Presenter<AboutView> {

    public AboutPresenter(Context context, AboutView view) {
        super(context, view);
    }

    public void onSendFeedbackClicked(android.view.View view) {
        mContext.startActivity(IntentFactory.CreatePrimerCSFeedbackIntent(mContext));
    }
}
