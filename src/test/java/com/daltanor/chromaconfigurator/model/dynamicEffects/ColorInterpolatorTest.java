/*
 * Checks that ColorInterpolator.interpolate spreads a fraction from 0 to 1 evenly across the
 * palette stops, so 0, 0.5 and 1 land on the three colours exactly.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorInterpolatorTest {

    @Test
    public void stopsSpreadEvenlyFromFirstToLast() {
        int[] palette = {Color.RED, Color.GREEN, Color.BLUE};

        assertEquals(Color.RED, ColorInterpolator.interpolate(0f, palette));
        assertEquals(Color.GREEN, ColorInterpolator.interpolate(0.5f, palette));
        assertEquals(Color.BLUE, ColorInterpolator.interpolate(1f, palette));
        // With three stops, 0.25 lies halfway between red and green. Blue must therefore be 0, and
        // red must equal green.
        int between = ColorInterpolator.interpolate(0.25f, palette);
        assertEquals(0, Color.blue(between));
        assertEquals(Color.red(between), Color.green(between));
    }
}
