package com.tallavik.android.auth.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Base for loaders that keep the last result in mData and redeliver it on restart. Subclasses
 * override releaseResources when results hold resources.
 */
public abstract class BaseTaskLoader<T> extends AsyncTaskLoader<T> {
    protected T mData;
    private boolean isLoading;
    public BaseTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        // The load has been canceled, so we should release the resources
        // associated with 'data'.
        if (data != null) {
            releaseResources(data);
        }
    }

    // Called when there is new data to deliver to the client.  The
    // super class will take care of delivering it; the implementation
    // here just adds a little more logic.
    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (data != null) {
                releaseResources(data);
            }
            return;
        }
        // The old result is released only after the new one has been handed over.
        T oldData = mData;
        mData = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }

        // At this point we can release the resources associated with
        // 'oldData' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldData != null) {
            releaseResources(oldData);
        }

        // Cleared on every delivery that isn't discarded by a reset, even when the loader is
        // stopped and nothing reaches the client.
        isLoading = false;

    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {

        if (mData != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(mData);
        }

        // Begin monitoring the underlying data source.
        registerObserver();


        if (takeContentChanged() || mData == null) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            isLoading = true;
            forceLoad();

        }

    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        super.onStopLoading();
        // A result from a cancelled load arrives through onCanceled instead of deliverResult.
        cancelLoad();

    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Stop monitoring to the data source.
        unregisterObserver();

        // At this point we can release the resources associated with 'mData'
        // if needed.
        if (mData != null) {
            // Clearing mData makes the next start run a fresh load.
            releaseResources(mData);
            mData = null;
        }

        // Always call the super method last
        super.onReset();
    }

    @Override
    public abstract T loadInBackground();

    /**
     * Release any resources associated with the last used data set loaded by
     * the loader.
     */
    protected void releaseResources(T data) {
        // For a simple List, there is nothing to do.  But for something
        // like a Cursor, we would close it here.
    }

    /**
     * Stops monitoring for changes to the data source.
     */
    protected void unregisterObserver() {
    }

    /**
     * Starts/registers the monitoring of the data source.
     */
    protected void registerObserver() {
    }

    /**
     * True from forceLoad in onStartLoading until the next delivery that isn't discarded by a
     * reset.
     */
    public boolean isLoading(){
        return isLoading;
    }
}
