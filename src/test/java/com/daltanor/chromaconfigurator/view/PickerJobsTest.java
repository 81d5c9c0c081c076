package com.daltanor.chromaconfigurator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.adapters.IDeviceAdapter;
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerGlitterAdapter;
import com.daltanor.chromaconfigurator.model.ChromaFirmwareEffectFactoryProtocol3;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;
import com.daltanor.chromaconfigurator.model.effects.Breathing;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.chromaconfigurator.model.effects.EffectType;
import com.daltanor.chromaconfigurator.model.effects.WaveDynamic;
import com.daltanor.chromaconfigurator.presenters.NotificationEffectPresenter;
import com.daltanor.chromaconfigurator.utils.ChromaPickerUtils;
import com.daltanor.chromaconfigurator.view.activities.ChromaPickerActivity;
import com.dorlaren.model.ChromaConfiguration;
import com.dorlaren.model.ChromaKitMode;
import com.dorlaren.model.properties.ChromaModeProperty;
import com.dorlaren.model.properties.ChromaProperty;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The dashboard's connected Paris tile: open the picker and choose an effect, the quick controls. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {
    @Rule
    public final NewProcess newProcess = new NewProcess();

    /** Adapter calls the device got: method name, then its arguments. */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    @Test
    public void choosingBreathingInThePickerSendsItToTheDevice() {
        RecyclerView grid = dashboardWithConnectedParis();
        Activity main = (Activity) grid.getContext();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity picker = Screens.next(main);
        assertTrue(String.valueOf(picker), picker instanceof ChromaPickerActivity);

        ChromaConfiguration config = (ChromaConfiguration) picker.getIntent().getSerializableExtra("config");
        ChromaKitMode breathing = null;
        for (ChromaKitMode mode : config.getChromaZoneList().get(0).getChromaModeList()) {
            if (mode.getModeId() == EffectType.BreathingWithFirmare.getId()) breathing = mode;
        }
        breathing.setSecondColorIsMuted(false);
        ((ChromaPickerActivity) picker).onEffectApply(breathing, 0);

        Object[] sent = awaitCall("sendStaticEffect");
        Breathing effect = (Breathing) sent[2];
        byte[] payload = ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(effect, 1, 5)[1];
        assertEquals(0x02, payload[0]);
        assertEquals(breathing.getColors().size(), payload[3]);
        assertEquals(Color.red(breathing.getColors().get(0)), payload[4] & 0xFF);
        assertEquals(Color.blue(breathing.getColors().get(1)), payload[9] & 0xFF);
    }

    @Test
    public void longPressTurnsTheDeviceOffAndOn() {
        RecyclerView grid = dashboardWithConnectedParis();
        View tile = grid.findViewHolderForAdapterPosition(0).itemView;

        tile.performLongClick();
        awaitCall("offEffect");
        tile.performLongClick();
        Object[] on = awaitCall("sendStaticEffect");
        assertTrue(RazerDeviceManager.getInstance().getAllChromaDevice().get(0).chromaOn);
        assertFalse(on[2] == null);
    }

    @Test
    public void brightnessSliderSetsTheDeviceBrightness() {
        RecyclerView grid = dashboardWithConnectedParis();
        com.dorlaren.view.custom.BrightnessSeekBar slider =
                grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sbEnable);

        float x = slider.getWidth() / 2f;
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));

        Object[] sent = awaitCall("sendBrightness");
        assertTrue(slider.getProgress() > 0);
        assertEquals((int) (slider.getProgress() / 100f * 255), sent[2]);
    }

    @Test
    public void aSpeedChosenInThePickerIsTheSpeedTheDeviceGetsAndThePickerShowsOnReopen() {
        Application app = RuntimeEnvironment.getApplication();
        Glitter glitter = new Glitter();
        glitter.macAddress = "C0:00:00:00:00:06";
        recordAdapterCalls(glitter.productId);
        Breathing fast = EffectFactory.createBreathing(new int[]{Color.RED});
        fast.rate = 255;
        ChromaKitMode picked = ChromaPickerUtils.INSTANCE.createKitDataFromEffect(app, fast, 255, glitter);

        NotificationEffectPresenter.Companion.getInstance().applyEffectsFromData(glitter, picked, 0);

        Effect sent = (Effect) awaitCall("sendStaticEffect")[2];
        byte[] payload = ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(sent, 1, 1)[1];
        Effect readBack = new RazerGlitterAdapter(app).extractEffectFromBytearray(payload);
        assertEquals(speedOf(picked), speedOf(ChromaPickerUtils.INSTANCE.createKitDataFromEffect(app, readBack, 255, glitter)));
    }

    @Test
    public void theWaveSoftwareEffectStreamsFramesOfTheDevicesGrid() {
        Paris paris = new Paris();
        paris.macAddress = "C0:00:00:00:00:07";
        recordAdapterCalls(paris.productId);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};

        NotificationEffectPresenter.Companion.getInstance().applyEffect(paris,
                EffectFactory.createWaveDynamic(colors, WaveDynamic.Direction.values()[0]), true);

        int[][] frame = (int[][]) awaitCall("sendChromaFrame")[2];
        NotificationEffectPresenter.Companion.getInstance().stopFrameGeneratorByDeviceKkey(paris.getDevicekey());
        assertEquals(paris.waveRows, frame.length);
        assertEquals(paris.waveColumns, frame[0].length);
    }

    @Test
    public void theWaveRunsOnADeviceOfOneColumn() {
        Paris paris = new Paris();
        paris.macAddress = "C0:00:00:00:00:08";
        paris.waveColumns = 1;
        recordAdapterCalls(paris.productId);

        NotificationEffectPresenter.Companion.getInstance().applyEffect(paris,
                EffectFactory.createWaveDynamic(new int[]{Color.RED, Color.BLUE}, WaveDynamic.Direction.values()[0]), true);

        int[][] frame = (int[][]) awaitCall("sendChromaFrame")[2];
        NotificationEffectPresenter.Companion.getInstance().stopFrameGeneratorByDeviceKkey(paris.getDevicekey());
        assertEquals(Color.RED, frame[0][0]);
    }

    private static int speedOf(ChromaKitMode mode) {
        for (ChromaModeProperty property : mode.getModeProperties()) {
            if (property.getId() == ChromaProperty.SPEED) return property.getValue();
        }
        throw new AssertionError("no speed in " + mode);
    }

    private void recordAdapterCalls(int productId) {
        RazerDeviceManager.deviceMapAdapter.put(productId, (IDeviceAdapter) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IDeviceAdapter.class}, (proxy, method, args) -> {
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? (Object) Boolean.TRUE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
                }));
    }

    private RecyclerView dashboardWithConnectedParis() {
        Paris saved = new Paris();
        saved.macAddress = "C0:00:00:00:00:05";
        saved.paddedVersion = "01.00.07.00";
        ObjectBox.get().boxFor(BluetoothChromaDevice.class).put(saved);
        Activity splash = Screens.launch();
        Screens.runFor(1500);
        Activity main = Screens.next(splash);
        recordAdapterCalls(saved.productId);
        RecyclerView grid = main.findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> grid.getAdapter().getItemCount() == 1, 10000));
        grid.getAdapter().notifyDataSetChanged();
        Screens.runFor(300);
        return grid;
    }

    private Object[] awaitCall(String name) {
        Object[][] found = new Object[1][];
        assertTrue(name, Screens.runUntil(() -> {
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    found[0] = call;
                    calls.remove(call);
                    return true;
                }
            }
            return false;
        }, 5000));
        return found[0];
    }
}
