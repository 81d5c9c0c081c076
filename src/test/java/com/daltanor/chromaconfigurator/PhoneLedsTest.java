/*
 * Checks the phone's own LEDs from end to end. With the build reporting the phone's maker and
 * model, the dashboard shows one tile. Picking Breathing in that tile's picker makes the app hand
 * the LED service a program equal to what LP552XCompiler builds for the picker's colour.
 * LedService returns one ThsManager per run, so the instance fetched here is the one the app
 * writes into.
 */
package com.daltanor.chromaconfigurator;

import android.app.Activity;
import android.app.ThsManager;

import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.model.devices.razerphone.LP552XCompiler;
import com.daltanor.chromaconfigurator.model.effects.EffectType;
import com.daltanor.chromaconfigurator.view.PickerJobsTest;
import com.dorlaren.model.ChromaConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The phone's own LEDs: a tile on the phone model, effects through the vendor LED service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LedService.class)
public class PhoneLedsTest {
    @Rule
    public final NewProcess newProcess = new NewProcess();

    @Test
    public void onThePhoneItsLedsAreATileAndBreathingReachesThemAsACompiledProgram() {
        // Set before the app reaches the dashboard, so it sees a phone of this maker and model.
        ShadowBuild.setManufacturer("razer");
        ShadowBuild.setModel("Phone 2");
        ThsManager leds = (ThsManager) RuntimeEnvironment.getApplication().getSystemService("ths");
        Activity main = UsbDevicesTest.startToDashboard();
        RecyclerView tiles = main.findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 1, 10000));

        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity picker = Screens.next(main);
        Screens.runFor(1000);
        PickerJobsTest.choose(picker, EffectType.Breathing);
        int breathing = UsbDevicesTest.modeIndex(picker, EffectType.Breathing);

        assertTrue(Screens.runUntil(() -> !leds.programs.isEmpty(), 5000));
        // The colour is read from the config the picker was started with, at the Breathing mode's
        // position that modeIndex finds in zone 0.
        int colour = ((ChromaConfiguration) picker.getIntent().getSerializableExtra("config"))
                .getChromaZoneList().get(0).getChromaModeList().get(breathing).getColors().get(0);
        String expected = new LP552XCompiler(32768).generateBreath(colour, 2340, 150, 2801, 1700).data;
        // The newest program is the one compared, so programs sent earlier in the run don't decide
        // the result.
        assertEquals(expected, leds.programs.get(leds.programs.size() - 1)[0]);
    }
}
