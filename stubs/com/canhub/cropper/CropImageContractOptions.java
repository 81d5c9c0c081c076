/*
 * Stand-in for the image cropper (com.canhub.cropper): what CropImageContract launches with.
 * A null Uri lets the user pick the image first.
 */
package com.canhub.cropper;

import android.net.Uri;

public class CropImageContractOptions {
    final Uri uri;
    final CropImageOptions options;

    public CropImageContractOptions(Uri uri, CropImageOptions options) {
        this.uri = uri;
        this.options = options;
    }

    public CropImageContractOptions setGuidelines(CropImageView.Guidelines guidelines) {
        options.guidelines = guidelines;
        return this;
    }

    public CropImageContractOptions setAspectRatio(int aspectRatioX, int aspectRatioY) {
        options.aspectRatioX = aspectRatioX;
        options.aspectRatioY = aspectRatioY;
        options.fixAspectRatio = true;
        return this;
    }
}
