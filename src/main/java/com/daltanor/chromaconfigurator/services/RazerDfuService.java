package com.daltanor.chromaconfigurator.services;

import android.app.Activity;

import com.daltanor.chromaconfigurator.view.activities.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that ChromaApplication.startFirmwareUpdate starts; its notification opens
 * the dashboard.
 */
public class RazerDfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }
}
