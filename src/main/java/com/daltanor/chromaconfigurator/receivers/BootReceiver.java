/*
 * On every broadcast it starts ServiceStarterActivity; FLAG_ACTIVITY_NEW_TASK is required because
 * a receiver's context is not an activity.
 */
package com.daltanor.chromaconfigurator.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltanor.chromaconfigurator.view.activities.ServiceStarterActivity;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context, ServiceStarterActivity.class);
        startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startServiceIntent);
    }
}
