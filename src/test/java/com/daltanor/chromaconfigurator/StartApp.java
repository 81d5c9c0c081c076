package com.daltanor.chromaconfigurator;

import android.app.Activity;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.signin.SignInServer;
import standin.usb.UsbLightingDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README: mvn -B test -Dtest=StartApp): Robolectric creates ChromaApplication
 * from the manifest, launches SplashActivity, runs past the splash delay and prints each screen.
 * The phone's LED service is registered as system service "ths" before the app starts, and one
 * USB keyboard stand-in is plugged in before the launcher opens. The sign-in stand-in runs on
 * 127.0.0.1 and the app's server-base setting points the account SDK at it.
 * Not part of the test suite (pom: surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LedService.class, UsbHost.Manager.class, UsbHost.Connection.class})
public class StartApp {
    /** Robolectric runs this in the sandbox before it creates the application. */
    @BeforeClass
    public static void startSignInServer() throws Exception {
        System.setProperty(ChromaApplication.SERVER_BASE_PROPERTY, SignInServer.start(0).baseUrl());
    }

    @Test
    public void start() {
        UsbHost.attach(RuntimeEnvironment.getApplication(),
                UsbHost.device(0x226, "Keyboard", new UsbLightingDevice(2, 0x0300, "PM0000000001")), true);
        Activity splash = Screens.launch();
        print(splash);
        Screens.runFor(1500);
        Activity main = Screens.next(splash);
        if (main == null) {
            System.out.println("(no activity followed the splash)");
            return;
        }
        Screens.runFor(3000);
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Screens.texts(activity)) System.out.println("   " + text);
        RecyclerView tiles = activity.findViewById(R.id.appChromaDeviceList);
        if (tiles == null) return;
        System.out.println("   device tiles: " + tiles.getChildCount());
        for (int i = 0; i < tiles.getChildCount(); i++) {
            ImageView name = tiles.getChildAt(i).findViewById(R.id.tvDeviceNameTile);
            int image = name == null || name.getDrawable() == null ? 0 : shadowOf(name.getDrawable()).getCreatedFromResId();
            System.out.println("   tile " + (i + 1) + ": " + (image > 0 ? activity.getResources().getResourceEntryName(image) : "?"));
        }
    }
}
