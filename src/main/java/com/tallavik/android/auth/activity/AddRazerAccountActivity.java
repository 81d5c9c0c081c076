/*
 * Activity with no UI that starts the splash intent provided by CertAuthenticationModel. If
 * getting or starting that intent throws, it logs the error and shows a short toast. In either
 * case it finishes at once.
 */
package com.tallavik.android.auth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;

public class AddRazerAccountActivity extends Activity
{
    private final static String TAG = "AddRazerAccountActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            Intent intent = CertAuthenticationModel.getInstance().getApplicationSplashIntent();
            startActivity(intent);
        }
        catch (Exception ex)
        {
            Log.e(TAG, Log.getStackTraceString(ex));
            Toast.makeText(this, "add account disabled", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
