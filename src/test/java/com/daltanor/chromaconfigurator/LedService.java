package com.daltanor.chromaconfigurator;

import android.app.ThsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The phone's vendor LED service, there from the start as on the phone: every context answers
 * getSystemService("ths") with one LED controller stand-in per run. Use with
 * {@code @Config(shadows = LedService.class)}.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class LedService extends ShadowContextImpl {
    private static ThsManager leds;

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if (!"ths".equals(name)) return super.getSystemService(name);
        synchronized (LedService.class) {
            if (leds == null) leds = new ThsManager();
            return leds;
        }
    }

    @Resetter
    public static void reset() {
        ShadowContextImpl.reset();
        leds = null;
    }
}
