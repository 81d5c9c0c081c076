/*
 * Stand-in for the image cropper (com.canhub.cropper): the activity-result contract that runs
 * CropImageActivity.
 */
package com.canhub.cropper;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public class CropImageContract extends ActivityResultContract<CropImageContractOptions, CropImageView.CropResult> {
    @Override
    public Intent createIntent(Context context, CropImageContractOptions input) {
        return CropImageActivity.createIntent(context, input.uri, input.options);
    }

    @Override
    public CropImageView.CropResult parseResult(int resultCode, Intent intent) {
        CropImage.ActivityResult result = CropImage.getActivityResult(intent);
        if (result == null) {
            return new CropImageView.CropResult(null, new Exception("crop cancelled"));
        }
        return new CropImageView.CropResult(result.getUriContent(), result.getError());
    }
}
