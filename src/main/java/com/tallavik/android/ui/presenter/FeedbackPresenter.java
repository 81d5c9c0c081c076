/*
 * Lets a FeedbackView validate and send general app feedback. submitFeedback rejects an empty
 * description and checks connectivity. It then starts SubmitFeedbackAsyncTask, which calls the
 * shared authentication model in the background. On a Long result the task thanks the user and
 * closes the activity; on anything else it reports no network.
 */
package com.tallavik.android.ui.presenter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.Feedback;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.custom.RazerToast;
import com.tallavik.android.ui.model.AndroidConnectivityModel;
import com.tallavik.android.ui.view.FeedbackView;

import java.io.IOException;

public class FeedbackPresenter extends Presenter<FeedbackView> {
    private AndroidConnectivityModel mConnectivityModel;
    private SynapseAuthenticationModel mAuthModel;

    public FeedbackPresenter(Activity activity, FeedbackView view) {
        super(activity, view);
        mConnectivityModel = new AndroidConnectivityModel(activity);
        mAuthModel = ModelCache.getInstance(activity).getAuthenticationModel();
    }

    /**
     * Submit is enabled only for a non-empty description together with an id other than -1. A null
     * description throws in length().
     */
    public void validateFeedback(String description, int id) {
        if (description.length() > 0 && id != -1) {
            mView.enableSubmitButton();
        } else {
            mView.disableSubmitButton();
        }
    }

    /**
     * Always returns 1. The result of the submission arrives asynchronously through the task's
     * onPostExecute.
     */
    public Long submitFeedback(final Feedback.Category category, final String title, final String description, boolean includeLogs) {



        // Null and "" are both treated as empty here, and both show the toast.
        if(!TextUtils.isEmpty(description)){
            if (mConnectivityModel.isNetworkConnected()) {
                mView.showProgressBar();
                SubmitFeedbackAsyncTask task = new SubmitFeedbackAsyncTask(category,title, description, includeLogs);
                // The task runs on the thread-pool executor rather than the default serial one, so
                // it does not wait behind other AsyncTasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // noNetwork is posted to the main looper so the view is touched on the UI thread
                // whatever thread called this method.
                android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        //Do something on UI thread
                        mView.noNetwork();
                    }
                };
                mainHandler.post(myRunnable);

            }
        }
        else{
            RazerToast rt = new RazerToast(mContext, mContext.getString(R.string.cux_feedback_description_should_not_be_empty), Toast.LENGTH_SHORT);
            rt.show();
        }

        return new Long(1);
    }

    /**
     * Its result is the value from submitFeedback on success or the caught IOException on failure;
     * onPostExecute tells them apart with instanceof.
     */
    private class SubmitFeedbackAsyncTask extends AsyncTask<Void, Long, Object> {
        String mDescription;
        String mTitle;
        Feedback.Category mCategory;
        private boolean mincludeLogs;

        SubmitFeedbackAsyncTask(Feedback.Category category, String title, String description, boolean includelogs) {
            mTitle = title;
            mDescription = description;
            mincludeLogs = includelogs;
            mCategory = category;
        }

        @Override
        protected Object doInBackground(Void... voids) {

            try {
                // Only a Long returned here is treated as success in onPostExecute.
                return mAuthModel.submitFeedback(mCategory,mTitle, mDescription, mincludeLogs);
            } catch (IOException e) {
                Log.e("exceptionCaught", "exception:" + e.getMessage());
                return e;
            }

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            mView.hideProgressBar();
            // A Long result shows the thank-you toast and finishes the activity. mContext must be
            // an Activity for that cast to succeed.
            if (o instanceof Long) {
                RazerToast rt = new RazerToast(mContext, mContext.getString(R.string.cux_feedback_thank_you_your_feedback_has_been_submitted), Toast.LENGTH_SHORT);
                rt.show();
                ((Activity) mContext).finish();
            } else {
                // Every non-Long result, including the returned IOException, is shown as a missing
                // network.
                mView.noNetwork();
            }
        }
    }
}
