/*
 * Caches the most recent result of a background load in mData and manages its lifecycle for
 * subclasses, which supply loadInBackground and may override the three empty hooks. Starting
 * redelivers any cached result, registers the observer and forces a load when the content changed
 * or nothing is cached. Stopping cancels the load, and resetting stops, unregisters and releases
 * the cache. The isLoading flag is raised when a forced load begins and lowered on delivery or
 * cancellation.
 */
package com.tallavik.android.ui.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

public abstract class BaseTaskLoader<T> extends AsyncTaskLoader<T> {
    protected T mData;
    private boolean isLoading;

    public BaseTaskLoader(Context context) { super(context); }
    @Override
    public abstract T loadInBackground();

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        if (data != null) {
            releaseResources(data);
        }
        // A canceled load produces no delivery, so the flag must be lowered here as well.
        isLoading = false;
    }

    @Override
    public void deliverResult(T data) {
        // After a reset no one receives results, so an arriving result is released at once instead
        // of being cached.
        if (isReset()) {
            if (data != null) {
                releaseResources(data);
            }
            return;
        }
        T oldData = mData;
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old result is released only after the new one has been handed on, so a receiver is
        // never given released data.
        if (oldData != null) {
            releaseResources(oldData);
        }
        isLoading = false;
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        registerObserver();
        if (takeContentChanged() || mData == null) {
            isLoading = true;
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        unregisterObserver();

        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }
        super.onReset();
    }

    protected void registerObserver() {

    }

    protected void unregisterObserver() {

    }

    protected void releaseResources(T data) {

    }

    public boolean isLoading() {
        return isLoading;
    }
}
