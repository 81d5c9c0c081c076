/*
 * Logs every broadcast it receives. Only when the app is not in the foreground does it ask the
 * shared-device helper to check for devices that another app removed.
 */
package com.daltanor.chromaconfigurator.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daltanor.chromaconfigurator.ChromaApplication;
import com.daltanor.chromaconfigurator.utils.SharedDeviceUtil;

public class AccountModifyReceiver extends BroadcastReceiver {

    public AccountModifyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

            Log.e("chromaShare", "modified" + intent.getAction());
            // In the foreground nothing beyond logging happens.
            if (ChromaApplication.Companion.isAppOnForeGround()){
                Log.e("chromaShare", "app in foreground");
            }else{
                Log.e("chromaShare", "app in background");
                SharedDeviceUtil.INSTANCE.checkFoCrossAppRemovedDevices(context);
            }

    }


}
