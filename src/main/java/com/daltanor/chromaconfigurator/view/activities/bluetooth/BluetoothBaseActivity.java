package com.daltanor.chromaconfigurator.view.activities.bluetooth;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.daltanor.chromaconfigurator.view.activities.ChromaBaseActivity;
import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView;

/**
 * Base of the scan and pair screens: asks for the location permission and opens the location
 * settings that scanning needs below Android 12.
 */
public abstract class BluetoothBaseActivity extends ChromaBaseActivity {
    static final int REQUEST_LOCATION = 41;

    public void locationPermissionRequried() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    public void showLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (this instanceof BluetoothScanView) {
                // The scan screen goes on with its checks once location is allowed.
                ((BluetoothScanView) this).locationPermissionGranted();
            }
        }
    }
}
