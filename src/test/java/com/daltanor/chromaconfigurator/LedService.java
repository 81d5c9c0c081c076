package com.daltanor.chromaconfigurator;

import android.app.ThsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The phone's vendor LED service, there before the app starts as on the phone: registers the
 * stand-in as system service "ths", then runs ChromaApplication.onCreate. Use with
 * {@code @Config(shadows = LedService.class)}; read it back with getSystemService("ths").
 */
@Implements(ChromaApplication.class)
public class LedService extends ShadowApplication {
    @RealObject
    private ChromaApplication app;

    @Implementation
    protected void onCreate() {
        setSystemService("ths", new ThsManager());
        reflector(Start.class, app).onCreate();
    }

    @ForType(ChromaApplication.class)
    interface Start {
        @Direct
        void onCreate();
    }
}
