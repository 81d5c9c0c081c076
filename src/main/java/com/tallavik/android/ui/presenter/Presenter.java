/*
 * Base class for presenters. It holds the context and the view, keeps a lock-guarded list of
 * registered AsyncTasks that can be cancelled together, closes the activity without a transition
 * animation, and supplies empty lifecycle hooks for subclasses to override.
 */
package com.tallavik.android.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class Presenter<T> {
    /**
     * Only tasks passed to registerAsyncTask are tracked here; the list is read and changed only
     * while holding this presenter's lock.
     */
    private List<AsyncTask> mAsyncTaskList = new ArrayList<>();
    protected Context mContext;
    protected T mView;

    public Presenter(Context context, T view) {
        mContext = context;
        mView = view;
    }

    /**
     * With cancelOthers set, earlier tasks are cancelled and cleared before this one is added. The
     * same task is returned, keeping its own type.
     */
    protected <T extends AsyncTask> T registerAsyncTask(T asyncTask, boolean cancelOthers) {
        if (cancelOthers) {
            cancelAsyncTasks();
        }
        synchronized (this) {
            mAsyncTaskList.add(asyncTask);
        }
        return asyncTask;
    }

    protected synchronized void cancelAsyncTasks() {
        for (AsyncTask t : mAsyncTaskList) {
            // cancel(true) may interrupt a running task, and a cancelled task gets onCancelled
            // instead of onPostExecute.
            t.cancel(true);
        }
        mAsyncTaskList.clear();
    }

    /**
     * mContext must be an Activity. overridePendingTransition(0, 0) suppresses the transition
     * animation when the activity closes.
     */
    protected void finishActivity() {
        ((Activity) mContext).overridePendingTransition(0, 0);
        ((Activity) mContext).finish();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onDestroy() {
    }

    public void onStop() {
    }
}
