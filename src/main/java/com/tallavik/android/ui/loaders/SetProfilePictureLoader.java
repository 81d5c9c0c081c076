/*
 * Uploads a bitmap as the logged-in user's avatar on a background thread. The result is Boolean
 * true on success or the caught exception, so receivers check its type. With no bitmap it returns
 * null, which deliverResult drops, so nothing is delivered.
 */
package com.tallavik.android.ui.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.InvalidTokenException;

import java.io.IOException;

public class SetProfilePictureLoader extends BaseTaskLoader<Object> {
    private Bitmap mPicture;

    public SetProfilePictureLoader(Context context, Bitmap picture) {
        super(context);
        mPicture = picture;
    }

    @Override
    public Object loadInBackground() {
        if (mPicture != null) {
            try {
                CertAuthenticationModel.getInstance().updateLoggedInUserAvatar(mPicture);
                // Boxed to Boolean true so that success can be told apart from a returned
                // exception.
                return true;
            }
            catch (InvalidTokenException ex) {
                Log.e("exceptionCaught", "exception:" + ex.getMessage());
                return ex;
            }
            catch (IOException ex) {
                Log.e("exceptionCaught", "exception:" + ex.getMessage());
                return ex;
            }
            catch (CopException ex2) {
                Log.e("exceptionCaught", "exception:" + ex2.getMessage());
                return ex2;
            }
            catch (Exception ex3) {
                // Unexpected exceptions print a stack trace instead of the tagged log line used
                // above, but are returned in the same way.
                ex3.printStackTrace();
                return ex3;
            }
        }
        return null;
    }

    @Override
    public void deliverResult(Object data) {
        if (data != null) {
            super.deliverResult(data);
        }
    }
}
