package com.tallavik.android.auth.presenter;

import android.content.Context;
import android.content.Intent;

import com.tallavik.android.auth.view.OOBEView;

/**
 * Base of the sign-in flow's presenters: the screen's context and view, the time of the last
 * sign-in it started, and the activity lifecycle that StatefulBaseActivity forwards to it.
 *
 * @param <V> the kind of view the presenter reports to
 */
public abstract class OOBEPresenter<V extends OOBEView>
{
    protected Context mContext;
    protected OOBEView mView;
    /** When this presenter last started a sign-in (ms); picks who gets a shared activity result. */
    protected long lastSigninExecute;

    public OOBEPresenter(Context context, OOBEView view)
    {
        mContext = context;
        mView = view;
    }

    public long getLastSigninExecute()
    {
        return lastSigninExecute;
    }

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
