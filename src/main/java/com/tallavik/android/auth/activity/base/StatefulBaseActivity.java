/*
 * Base activity that forwards its lifecycle callbacks and activity results to the presenters a
 * subclass returns from getPresenters. Each callback calls the super method first and then
 * notifies presenters, except onDestroy, which notifies them first. A null array and null entries
 * are skipped.
 */
package com.tallavik.android.auth.activity.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tallavik.android.auth.presenter.OOBEPresenter;

public abstract class StatefulBaseActivity extends AppCompatActivity {

    /**
     * Private codes used only to tell sendState which presenter method to call.
     */
    private final static int STATE_ON_CREATE = 0;
    private final static int STATE_ON_START = 1;
    private final static int STATE_ON_RESUME = 2;
    private final static int STATE_ON_PAUSE = 3;
    private final static int STATE_ON_STOP = 4;
    private final static int STATE_ON_DESTROY = 5;

    public abstract OOBEPresenter[] getPresenters();

    private void sendState(int state) {
        // getPresenters is called again on every event, so the subclass decides each time which
        // presenters receive it.
        OOBEPresenter[] mPresenters = getPresenters();
        if (mPresenters == null || mPresenters.length == 0) return;
        for (OOBEPresenter presenter : mPresenters) {
            if (presenter == null) continue;
            switch (state) {
                case STATE_ON_CREATE:
                    presenter.onCreate();
                    break;
                case STATE_ON_START:
                    presenter.onStart();
                    break;
                case STATE_ON_RESUME:
                    presenter.onResume();
                    break;
                case STATE_ON_PAUSE:
                    presenter.onPause();
                    break;
                case STATE_ON_STOP:
                    presenter.onStop();
                    break;
                // There is no default case, so a code outside 0 to 5 reaches no presenter.
                case STATE_ON_DESTROY:
                    presenter.onDestroy();
            }
        }
    }

    private void sendOnActivityResult(int requestCode, int resultCode, Intent data) {
        OOBEPresenter[] mPresenters = getPresenters();
        if (mPresenters == null) {
            return;
        }
        OOBEPresenter mostRecentPresenter = null;
        long recency = 0;

        for(OOBEPresenter presenter: mPresenters) {
            if (presenter == null) {
                continue;
            }
            // For request code 115 with more than one array slot, only the presenter with the
            // largest getLastSigninExecute gets the result. Ties go to the later presenter because
            // of >=. For values 5, 9, 9, the third presenter is chosen. A negative value is never
            // chosen, because recency starts at 0.
            if(requestCode == 115 && mPresenters.length != 1) {
                // with several presenters, only the one with the most recent sign-in
                // receives this result
                if (presenter.getLastSigninExecute() >= recency) {
                    recency = presenter.getLastSigninExecute();
                    mostRecentPresenter = presenter;
                }
                continue;
            }
            // Every other request code reaches each non-null presenter in array order.
            presenter.onActivityResult(requestCode, resultCode, data);
        }
        if (mostRecentPresenter != null) {
            mostRecentPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sendOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendState(STATE_ON_PAUSE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendState(STATE_ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendState(STATE_ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendState(STATE_ON_RESUME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sendState(STATE_ON_STOP);
    }

    @Override
    protected void onDestroy() {
        // Presenters are told before super.onDestroy runs, while the activity is not yet
        // destroyed.
        sendState(STATE_ON_DESTROY);
        super.onDestroy();
    }

}
