package com.daltanor.chromaconfigurator.view.activities;

import android.content.Context;

import com.daltanor.commonbluetooth.base.BaseActivity;
import com.daltanor.commonbluetooth.base.BaseView;

/**
 * Base of the app's screens: BaseActivity forwards the lifecycle to getPresenters(), and the
 * screen itself is the presenters' view.
 */
public abstract class ChromaBaseActivity extends BaseActivity implements BaseView {
    @Override
    public Context getContext() {
        return this;
    }
}
