package com.daltanor.commonbluetooth.base;

import android.app.Service;
import android.content.Intent;

/**
 * Service counterpart of BaseActivity: forwards its lifecycle to every non-null presenter.
 * onInit runs on every start command, so it must tolerate repeated calls.
 */
public abstract class BaseService extends Service {

    public abstract BasePresenter[] getPresenters();

    @Override
    public void onCreate() {
        super.onCreate();

        for (BasePresenter p : this.getPresenters()) {
            if (p != null) {
                try {
                    p.optionalOnCreate(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (BasePresenter p : this.getPresenters()) {
            if (p != null) {
                p.onInit(intent);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        for (BasePresenter p : this.getPresenters()) {
            if (p != null) {
                p.onDestroy();
            }
        }

        super.onDestroy();
    }
}
