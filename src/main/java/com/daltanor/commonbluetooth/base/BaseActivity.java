/*
 * Activity base class that forwards each lifecycle, new-intent, activity-result and permission
 * callback to every non-null presenter returned by getPresenters. Its static block starts a shared
 * handler thread and creates uiHandler on the main looper. A separate thread then waits 200 ms
 * before building backgroundHandler on that handler thread's looper. Framework callbacks run super
 * first and then the presenters, except onDestroy, which tears the presenters down before super.
 */
package com.daltanor.commonbluetooth.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Written from the helper thread in the static block, hence volatile; it stays null until that
     * thread's 200 ms sleep ends, so early readers must expect null.
     */
    public static volatile Handler backgroundHandler;
    private static HandlerThread handlerThread = new HandlerThread("delayHandler");
    public static Handler uiHandler;

    public BaseActivity() {
    }

    /**
     * Called afresh on every callback, so the list must be ready before onCreate and non-null
     * every time; only onCreate catches the exception a null list would cause.
     */
    public abstract List<BasePresenter> getPresenters();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            List<BasePresenter> presenters = this.getPresenters();


            for(BasePresenter p : presenters) {
                if(p != null) {
                    // Each presenter has its own try, so one failing optionalOnCreate does not
                    // stop the presenters after it.
                    try {
                        p.optionalOnCreate(this.getIntent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        for(BasePresenter p : this.getPresenters()) {
            if(p != null) {
                p.onNewIntent(intent);
            }
        }

    }

    protected void onDestroy() {
        // Presenters are released while the activity is still intact, before super.onDestroy.
        for(BasePresenter p : this.getPresenters()) {
            if(p != null) {
                p.onDestroy();
            }
        }

        super.onDestroy();
    }

    protected void onStop() {
        super.onStop();

        for(BasePresenter p : this.getPresenters()) {
            if(p != null) {
                p.onStop();
            }
        }

    }

    protected void onStart() {
        super.onStart();

        for(BasePresenter p : this.getPresenters()) {
            if(p != null) {
                // Runs on every onStart, not only the first, and passes the activity's current
                // intent.
                p.onInit(this.getIntent());
            }
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for(BasePresenter p : this.getPresenters()) {
            if(p != null) {
                p.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for(BasePresenter p : this.getPresenters()) {
            if(p != null) {
                p.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    protected void onResume() {
        super.onResume();

        for(BasePresenter p : this.getPresenters()) {
            if(p != null) {
                p.onResume();
            }
        }

    }

    protected void onPause() {
        super.onPause();

        for(BasePresenter p : this.getPresenters()) {
            if(p != null) {
                p.onPause();
            }
        }

    }

    static {
        // The thread must be started before getLooper can return its looper.
        handlerThread.start();
        uiHandler = new Handler(Looper.getMainLooper());
        (new Thread() {
            public void run() {
                super.run();

                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                BaseActivity.backgroundHandler = new Handler(BaseActivity.handlerThread.getLooper());
            }
        }).start();
    }
}
