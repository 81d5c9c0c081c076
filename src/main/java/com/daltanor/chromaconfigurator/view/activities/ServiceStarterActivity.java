package com.daltanor.chromaconfigurator.view.activities;

import android.app.Activity;
import android.os.Bundle;

import com.daltanor.chromaconfigurator.services.RazerChromaService;

/**
 * Started at boot: starts the background service from an activity, then closes.
 */
public class ServiceStarterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RazerChromaService.startIfNotStarted(this);
        finish();
    }
}
