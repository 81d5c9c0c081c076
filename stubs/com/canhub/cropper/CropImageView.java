/*
 * Stand-in for the image cropper (com.canhub.cropper; the served successor lacks the API the
 * account screens call): the guideline setting and the crop result.
 */
package com.canhub.cropper;

import android.net.Uri;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** Outcome of one crop: the cropped image's Uri, or the error that stopped it. */
    public static class CropResult {
        private final Uri uriContent;
        private final Exception error;

        public CropResult(Uri uriContent, Exception error) {
            this.uriContent = uriContent;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null && uriContent != null;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }
    }
}
