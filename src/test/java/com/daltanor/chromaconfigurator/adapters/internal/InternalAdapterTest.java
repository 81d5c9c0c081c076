/*
 * Checks that InternalAdapter hands RazerPhone2 effects to the "ths" system service, here a
 * ThsManager that records what it receives in programs and effects. Delivery happens off the test
 * thread, so each test polls up to 100 times, 20 ms apart, before asserting.
 */
package com.daltanor.chromaconfigurator.adapters.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ThsManager;
import android.graphics.Color;

import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.devices.razerphone.LP552XCompiler;
import com.daltanor.chromaconfigurator.model.devices.razerphone.RazerPhone2;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InternalAdapterTest {
    /**
     * Registered in setUp as the "ths" service; its programs and effects lists record what the
     * adapter delivered.
     */
    private final ThsManager leds = new ThsManager();
    private InternalAdapter adapter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ObjectBox.init(app);
        // From here on, getSystemService("ths") on the application returns this ThsManager.
        shadowOf(app).setSystemService("ths", leds);
        adapter = new InternalAdapter(app);
    }

    @Test
    public void breathingReachesTheLedServiceAsItsCompiledProgram() throws Exception {
        adapter.sendStaticEffect(new RazerPhone2(), EffectFactory.createBreathing(new int[]{Color.GREEN}));
        for (int i = 0; i < 100 && leds.programs.isEmpty(); i++) {
            Thread.sleep(20);
        }

        assertEquals(1, leds.programs.size());
        // Breathing must arrive as exactly one program, whose first element equals this compiled
        // string. The plain effects list must stay empty.
        String expected = new LP552XCompiler(32768).generateBreath(Color.GREEN, 2340, 150, 2801, 1700).data;
        assertEquals(expected, leds.programs.get(0)[0]);
        assertEquals(0, leds.effects.size());
    }

    @Test
    public void anEffectSentRightAfterOffWakesTheLeds() throws Exception {
        RazerPhone2 phone = new RazerPhone2();

        // The LED service is busy while both calls are made, so the off has not reached it yet.
        synchronized (leds) {
            adapter.offEffect(phone);
            adapter.sendStaticEffect(phone, EffectFactory.createStaticEffect(Color.RED));
        }
        // Waits for two effects, the off and then the red.
        for (int i = 0; i < 100 && leds.effects.size() < 2; i++) {
            Thread.sleep(20);
        }

        assertEquals(2, leds.effects.size());
        // Both suspend flags being false after the red effect shows it left the LEDs awake.
        assertFalse(leds.hardwareSuspend);
        assertFalse(leds.suspended);
    }
}
