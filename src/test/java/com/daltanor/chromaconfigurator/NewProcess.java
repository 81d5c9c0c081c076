package com.daltanor.chromaconfigurator;

import com.daltanor.chromaconfigurator.model.dynamicEffects.ChromaFrameGenerator;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Robolectric runs every test of a JVM in one class loader, so the app's singletons outlive the
 * test that made them, while Android would start the next run in a new process. This rule clears
 * them after each test, before the next test's ChromaApplication.onCreate.
 */
public class NewProcess extends ExternalResource {
    private static final String[][] SINGLETONS = {
            {"com.daltanor.chromaconfigurator.model.RazerDeviceManager", "instance"},
            {"com.daltanor.chromaconfigurator.presenters.PhoneStatePresenter", "instance"},
            {"com.daltanor.chromaconfigurator.presenters.NotificationEffectPresenter", "presenterInstance"},
            {"com.daltanor.chromaconfigurator.presenters.ConnectivityPresenter", "presenterInstance"},
            {"com.daltanor.chromaconfigurator.services.RazerChromaService", "instance"},
    };

    /** Ends the app's process within a test and starts a new one (the saved data stays). */
    public void restart() {
        after();
        com.daltanor.chromaconfigurator.model.RazerDeviceManager.initialize(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        // A device connect still running on a worker thread would take Bluetooth's lock and wait for
        // the next test's application while that application waits for the lock: let it end first.
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; ) {
            boolean connecting = false;
            for (StackTraceElement[] thread : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : thread) {
                    if (frame.getClassName().startsWith("com.daltanor.chromaconfigurator.adapters.") && frame.getMethodName().equals("connect")) {
                        connecting = true;
                        break;
                    }
                }
            }
            if (!connecting) break;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Frame generators left running would hold the shared pool's threads in the next test.
        if (ChromaFrameGenerator.nonUIExecutor != null) {
            ChromaFrameGenerator.nonUIExecutor.shutdownNow();
            ChromaFrameGenerator.nonUIExecutor = null;
            ChromaFrameGenerator.reinitExecutor();
        }
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(singleton[0], e);
            }
        }
        EventBus.clearCaches();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
