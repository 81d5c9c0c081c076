/*
 * Base presenter that holds its view through a weak reference and an optional explicit context,
 * and exposes empty lifecycle hooks that BaseActivity calls and subclasses override. The
 * class-wide delayedHandler and SharedPreferences are static, created lazily in onInit and then
 * shared by every presenter. delayedHandler runs on a handler thread started when the class loads.
 */
package com.daltanor.commonbluetooth.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BasePresenter<T extends BaseView> {
    public static Handler delayedHandler;
    private static HandlerThread handlerThread = new HandlerThread("delayHandler");
    public static Executor singleThreadExectuor = Executors.newSingleThreadExecutor();
    public Context context;
    /**
     * Weak so the presenter does not keep a view alive; once the view is collected, view() returns
     * null.
     */
    WeakReference<BaseView> reference;
    private static SharedPreferences prefs;

    /**
     * Null until some presenter's onInit has loaded the default preferences.
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }

    public BasePresenter(T view) {
        this.setView(view);
    }

    public BasePresenter() {
    }

    public BasePresenter(Context ctx, T view) {
        this.setContext(ctx);
        this.setView(view);
    }

    public Context getContext() {
        // An explicitly set context wins; otherwise the view's context is used, and null results
        // when neither exists.
        return this.context != null?this.context:(this.view() != null?this.view().getContext():null);
    }

    public void setContenxt(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setView(T view) {
        if(view != null) {
            this.reference = new WeakReference(view);
        } else {
            this.reference = null;
        }

    }

    public T view() {
        return this.reference != null && this.reference.get() != null?(T)this.reference.get():null;
    }

    public void onInit(Intent intent) {
        if(delayedHandler == null) {
            delayedHandler = new Handler(handlerThread.getLooper());
        }

        if(prefs == null) {
            try {
                // A failure, such as having no context yet, is swallowed and leaves prefs null, so
                // the next onInit tries again.
                prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            } catch (Exception e) {
            }
        }

    }

    public void optionalOnCreate(Intent startupIntent) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    static {
        // Started at class load so that onInit can build delayedHandler on a running looper.
        handlerThread.start();
    }
}
