/*
 * Stand-in for the image cropper (com.canhub.cropper): the crop settings handed to
 * CropImageActivity.
 */
package com.canhub.cropper;

import java.io.Serializable;

public class CropImageOptions implements Serializable {
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public boolean fixAspectRatio = false;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
}
