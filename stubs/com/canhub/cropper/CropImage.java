/*
 * Stand-in for the image cropper (com.canhub.cropper): the request codes, the builder that starts
 * CropImageActivity, and reading its result.
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_URI = "com.canhub.cropper.URI";
    static final String EXTRA_ERROR = "com.canhub.cropper.ERROR";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of CropImageActivity, or null when it returned no data. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        Exception error = (Exception) data.getSerializableExtra(EXTRA_ERROR);
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_URI), error);
    }

    public static class ActivityBuilder {
        private final CropImageContractOptions request;

        ActivityBuilder(Uri uri) {
            request = new CropImageContractOptions(uri, new CropImageOptions());
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            request.setGuidelines(guidelines);
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            request.setAspectRatio(aspectRatioX, aspectRatioY);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(CropImageActivity.createIntent(activity, request.uri, request.options), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult extends CropImageView.CropResult {
        public ActivityResult(Uri uriContent, Exception error) {
            super(uriContent, error);
        }
    }
}
