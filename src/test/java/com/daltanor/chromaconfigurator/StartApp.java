package com.daltanor.chromaconfigurator;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README: mvn -B test -Dtest=StartApp): Robolectric creates ChromaApplication
 * from the manifest, launches SplashActivity, runs past the splash delay and prints each screen.
 * Not part of the test suite (pom: surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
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
    }
}
