/*
 * Lazily builds one shared helper that forwards feedback submissions and log requests to the
 * authentication model cached by ModelCache. getInstance creates the helper on first use, and its
 * constructor resolves the auth model once. Both calls that do work reject the main thread, so
 * callers must run them on a background thread.
 */
package com.tallavik.android.ui.feedback;

import android.content.Context;
import android.os.Looper;

import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.CustomerSupport;
import com.tallavik.android.core.Feedback;
import com.tallavik.android.core.NotAFeedbackException;

import java.io.IOException;

public class FeedbackHelper {
    private static FeedbackHelper instance = null;
    private final SynapseAuthenticationModel mAuthModel;

    /**
     * The first call builds the helper from the given context. Later calls return that same object
     * and ignore their context argument.
     */
    public static FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackHelper(context);
        }

        return instance;
    }

    private FeedbackHelper(Context context) {

        mAuthModel = ModelCache.getInstance(context).getAuthenticationModel();
    }

    /**
     * Throws RuntimeException when called on the main thread; otherwise it returns
     * Feedback.GetLogs() unchanged.
     */
    public String getLogs() {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new RuntimeException("Call outside ui thread");
        }

        return Feedback.GetLogs();
    }

    public boolean submitFeedback(CustomerSupport.Category category, String razerId, String email, String title, String message, boolean image) throws IOException, NotAFeedbackException {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new RuntimeException("Call outside ui thread");
        }

        // This overload passes an empty string as the device id, so callers without a device id
        // reach the same model call.
        mAuthModel.submitCustomerSupportFeedback(category, razerId, email, title, message, image, "");
        // Returns true whenever no exception is thrown; failures reach the caller only as
        // IOException or NotAFeedbackException.
        return true;
    }

    public boolean submitFeedback(CustomerSupport.Category category, String razerId, String email, String title, String message, String deviceId, boolean image) throws IOException, NotAFeedbackException {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new RuntimeException("Call outside ui thread");
        }

        mAuthModel.submitCustomerSupportFeedback(category, razerId, email, title, message, image, deviceId);
        return true;
    }
}
