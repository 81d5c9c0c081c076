/*
 * Lets a FeedbackView validate and send a customer-support request. validateFeedback turns the
 * submit button on or off. submitFeedback rejects an empty description, checks connectivity, and
 * then runs SubmitFeedbackAsyncTask. That task calls the shared authentication model off the main
 * thread and hands its result, or the caught exception, to onPostExecute. onPostExecute chooses
 * the view callback by the result's type. The view, context, connectivity model and authentication
 * model are shared by the presenter and its inner task.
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
import com.tallavik.android.core.CustomerSupport;
import com.tallavik.android.core.NotAFeedbackException;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.custom.RazerToast;
import com.tallavik.android.ui.model.AndroidConnectivityModel;
import com.tallavik.android.ui.view.FeedbackView;

import java.io.IOException;

public class CustomerSupportPresenter extends Presenter<FeedbackView> {
    private AndroidConnectivityModel mConnectivityModel;
    private SynapseAuthenticationModel mAuthModel;

    public CustomerSupportPresenter(Activity activity, FeedbackView view) {
        super(activity, view);
        mConnectivityModel = new AndroidConnectivityModel(activity);
        mAuthModel = ModelCache.getInstance(activity).getAuthenticationModel();
    }

    /**
     * The button is enabled only when the description has at least one character and id is not -1;
     * for example "hi" with id 3 enables it, while "" or id -1 disables it. A null description
     * throws here, because length() is called directly.
     */
    public void validateFeedback(String description, int id) {
        if (description.length() > 0 && id != -1) {
            mView.enableSubmitButton();
        } else {
            mView.disableSubmitButton();
        }
    }

    /**
     * The return value is always the empty string. The real outcome reaches the view later,
     * through the task's onPostExecute or the posted noNetwork call.
     */
    public String submitFeedback(CustomerSupport.Category category,String rezerzoneid,String email,final String title, final String description, boolean includeLogs,String deviceID) {
        // TextUtils.isEmpty treats null and "" alike, so both show the toast instead of starting a
        // request.
        if(!TextUtils.isEmpty(description)){
            if (mConnectivityModel.isNetworkConnected()) {
                // The progress bar is shown before the task starts; the task's onPostExecute hides
                // it again.
                mView.showProgressBar();
                SubmitFeedbackAsyncTask task = new SubmitFeedbackAsyncTask(category,rezerzoneid,email,title, description, includeLogs,deviceID);
                // The thread-pool executor lets this request run alongside other AsyncTasks
                // instead of queueing behind them on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Posting to a main-looper Handler runs noNetwork on the UI thread even when
                // submitFeedback is called from another thread. On the main thread it runs after
                // the current message finishes.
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
        }else{
            RazerToast rt = new RazerToast(mContext, mContext.getString(R.string.cux_feedback_description_should_not_be_empty), Toast.LENGTH_SHORT);
            rt.show();
        }

        return "";
    }

    /**
     * The Object result is either what submitCustomerSupportFeedback returned or the exception
     * caught in doInBackground; onPostExecute separates them by type.
     */
    private class SubmitFeedbackAsyncTask extends AsyncTask<Void, Long, Object> {
        String mDescription;
        String mEmail;
        String mTitle;
        CustomerSupport.Category mcategory;
        String mRazerId;
        String mdeviceId;


        private boolean mincludeLogs;

        SubmitFeedbackAsyncTask(CustomerSupport.Category category,String rezerzoneid,String email, String title, String description, boolean includelogs,String deviceid) {
            mEmail = email;
            mTitle = title;
            mDescription = description;
            mincludeLogs = includelogs;
            mRazerId = rezerzoneid;
            mcategory = category;
            mdeviceId = deviceid;

        }

        @Override
        protected Object doInBackground(Void... voids) {

            try {
                // This runs on a background thread. Both checked exceptions are returned as values
                // rather than thrown, so they reach onPostExecute on the UI thread.
                return mAuthModel.submitCustomerSupportFeedback(mcategory,mRazerId,mEmail,mTitle, mDescription, mincludeLogs,mdeviceId);
            } catch (IOException e) {
                Log.e("exceptionCaught","exception:"+e.getMessage());
                return e;
            }catch (NotAFeedbackException e){
                return e;
            }


        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);
            // The progress bar is hidden before the activity check, so it is cleared even when the
            // remaining UI updates are skipped.
            mView.hideProgressBar();
            final Activity activity = (Activity) mContext;
            // No view callback runs once the activity is gone, finishing or destroyed.
            // Activity.isDestroyed requires API level 17 or higher.
            if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
            } else {
                //runs your UI code only if Activity exists/visible



                if (o instanceof String) {
                    // A String result counts as success. The dialog is shown, and both the button
                    // and the text field are disabled so the same text cannot be sent again.
                    mView.onShowFeedbackAlertDialog();
                    mView.disableSubmitButton();
                    mView.disableEditText();

                } else if(o instanceof  NotAFeedbackException) {
                    // The exception's own message is passed to the view as error text.
                    mView.onError(((NotAFeedbackException) o).getMessage());

                }else{
                    // Every other result, including an IOException, a null or a non-String return,
                    // is reported as having no network.
                    mView.noNetwork();

                }


            }



        }
    }
}
