/*
 * Drives the phone's built-in lighting through a ThsManager system service and keeps a single
 * RazerPhone2 record in an ObjectBox store. Effect, frame and off requests become ThsManager calls
 * queued on one shared static executor, so these methods return before the hardware work runs;
 * brightness is the exception and is set on the calling thread. While the executor's queue has
 * room, its one core thread runs tasks in submission order. That order is what lets the resume
 * queued by sendStaticEffect run after an earlier offEffect suspend and before the new effect. The
 * constructor must run first, since it fetches the box and the service.
 */
package com.daltanor.chromaconfigurator.adapters.internal;

import android.app.ThsManager;
import android.content.Context;
import android.os.Build;

import com.daltanor.chromaconfigurator.adapters.IDeviceAdapter;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.razerphone.LP552XCompiler;
import com.daltanor.chromaconfigurator.model.devices.razerphone.LP552XProgram;
import com.daltanor.chromaconfigurator.model.devices.razerphone.RazerPhone2;
import com.daltanor.chromaconfigurator.model.effects.Breathing;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.Spectrum;
import com.daltanor.chromaconfigurator.model.effects.StaticEffect;
import com.daltanor.chromaconfigurator.model.effects.Wave;

import io.objectbox.Box;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class InternalAdapter implements IDeviceAdapter {

    /**
     * Passed to generateBreath in the order up time, high dwell, down time, low dwell, the same
     * for every breathing effect whatever its color.
     */
    private static final int BREATHING_UP_TIME = 2340;
    private static final int BREATHING_HIGH_DWELL = 150;
    private static final int BREATHING_DOWN_TIME = 2801;
    private static final int BREATHING_LOW_DWELL = 1700;

    private Context context;
    private Box<RazerPhone2> boxForRazerPhone2;
    /**
     * Fixed prebuilt programs for the two wave directions; both carry the same three start values,
     * which are passed after the data to runThsProgram.
     */
    private static final LP552XProgram WAVE_PROGRAM_1 = new LP552XProgram("01FF01C00001004000020004008000080010010000209C000DFF9C010CFFE004E0089C029C84442312DC9D8011FF9D8020FF9D8011FF9D80442312DC9D8011FF9D80A008E0809C059C8709FF442312DC9D8011FF9D8020FF9D8011FF9D80442312DC9D8011FF9D80A004E0809C089C8A11FF442312DC9D8011FF9D8020FF9D8011FF9D80442312DC9D8011FF9D80A004000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000",
            "0B", "22", "35");
    private static final LP552XProgram WAVE_PROGRAM_2 = new LP552XProgram("01FF01C00001004000020004008000080010010000209C000DFF9C010CFFE004E0089C089C8A442312DC9D8011FF9D8020FF9D8011FF9D80442312DC9D8011FF9D80A008E0809C059C8709FF442312DC9D8011FF9D8020FF9D8011FF9D80442312DC9D8011FF9D80A004E0809C029C8411FF442312DC9D8011FF9D8020FF9D8011FF9D80442312DC9D8011FF9D80A004000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000",
            "0B", "22", "35");
    /**
     * Shared by every breathing request and called only inside queued tasks, never on the caller's
     * thread.
     */
    private LP552XCompiler mCompiler = new LP552XCompiler(32768);

    /**
     * Builds worker threads at normal priority whose uncaught exceptions are printed rather than
     * reaching the caller, for example an index error from an empty frame array.
     */
    static ThreadFactory lowPriority = r -> {
        Thread thread = new Thread(r);
        thread.setUncaughtExceptionHandler((t1, e) -> e.printStackTrace());
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    };

    /**
     * Static, so all adapters share it. With a bounded ArrayBlockingQueue the pool grows past its
     * one core thread only once 100 tasks are waiting, and an idle second thread is dropped after
     * 400 ms. The silent-drop handler is set in an instance initializer, so it applies only after
     * the first adapter is constructed, and each later construction sets it again.
     */
    private static ThreadPoolExecutor nonUIExecutor = new ThreadPoolExecutor(
            1 /*core*/,
            2 /*max*/,
            400L /*keep alive*/,
            TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(100) /*bounded queue*/,lowPriority);
    {
        // silently drop tasks beyond queue capacity
        nonUIExecutor.setRejectedExecutionHandler((r, executor) -> { });
    }

    /**
     * Cast from the "ths" system service in the constructor; getSystemService yields null for a
     * name the platform does not offer.
     */
    ThsManager thsManager;
    public InternalAdapter(Context c) {
        context= c;
        boxForRazerPhone2 = ObjectBox.get().boxFor(RazerPhone2.class);
        thsManager = (ThsManager) c.getSystemService("ths");
    }

    @Override
    public boolean sendStaticEffect(ChromaDevice device, Effect effect) {
        // Read on the caller's thread so the queued lambdas capture the array; only element 0 is
        // used, by the static and breathing branches.
        int[] colors = effect.getAdjustedColors();
        // offEffect leaves the hardware suspended, so a resume is queued on the worker ahead of
        // the effect.
        nonUIExecutor.execute(() -> {
            if (thsManager.getHardwareSuspend()) thsManager.setHardwareSuspend(false);
        });
        // Static effects return here after one task. The later checks are separate ifs, so an
        // effect of none of these types still gets the resume task and a true result.
        if (effect instanceof StaticEffect) {
            nonUIExecutor.execute(() -> thsManager.runThsEffect(1, colors[0]));
            return true;
        }

        if (effect instanceof Spectrum) {
            nonUIExecutor.execute(() -> thsManager.runThsEffect(3));
        }
        if (effect instanceof Wave) {
            // LeftToRight picks WAVE_PROGRAM_1; every other direction picks WAVE_PROGRAM_2.
            LP552XProgram waveProgram = ((Wave) effect).getDirection() == Wave.Direction.LeftToRight ? WAVE_PROGRAM_1 : WAVE_PROGRAM_2;
            nonUIExecutor.execute(
                    ()->{
                        String[] s = waveProgram.getStarts();
                        thsManager.runThsProgram(waveProgram.data, s[0], s[1], s[2]);
                    }
            );
        }

        if (effect instanceof Breathing) {
            nonUIExecutor.execute(()->{
                // Compiled on the worker for each request, so the caller never waits for the
                // program to be built.
                LP552XProgram breathing = mCompiler.generateBreath(colors[0], BREATHING_UP_TIME, BREATHING_HIGH_DWELL, BREATHING_DOWN_TIME, BREATHING_LOW_DWELL);
                String[] s = breathing.getStarts();
                thsManager.runThsProgram(breathing.data, s[0], s[1], s[2]);
            }
            );
        }
        return true;
    }

    @Override
    public boolean sendClearFrame(ChromaDevice device) {
        return true;
    }

    @Override
    public boolean sendStaticEffectWithoutFilter(BluetoothChromaDevice device, Effect effect) {
        return false;
    }

    @Override
    public boolean sendChromaFrame(ChromaDevice device, int[][] zoneColors, int duration) {
        // Only zoneColors[0][0] is used, sent with mode 1 as StaticEffect is; duration and the
        // other zones are ignored. An empty array throws on the worker, not here.
        nonUIExecutor.execute(() -> thsManager.runThsEffect(1, zoneColors[0][0]));
        return true;
    }

    @Override
    public boolean sendBrightness(ChromaDevice device, int percentage, int sk) {
        // Stored as a one-element fixed-size list that getCurrentBrightness reads back.
        // setBrightness runs on the caller's thread, not the executor, so it is not ordered with
        // queued effects.
        device.zoneBrightness = Arrays.asList(percentage);
        thsManager.setBrightness(percentage);
        return false;
    }

    @Override
    public Effect getCurrentEffect(ChromaDevice device) {
        return device.getPrimaryEffect();
    }

    @Override
    public int getCurrentBrightness(ChromaDevice device) {
        // Throws if zoneBrightness is empty; after sendBrightness it holds exactly the last
        // percentage.
        return device.zoneBrightness.get(0);
    }

    @Override
    public boolean isConnected(ChromaDevice device) {
        boolean isInternalDevice;
        // the internal LEDs only exist on the Razer Phone 2
        isInternalDevice = device.productId == 2000
                && Build.MANUFACTURER.equalsIgnoreCase("razer")
                && Build.MODEL.equalsIgnoreCase("phone 2");

        return isInternalDevice;

    }

    @Override
    public boolean isConnecting(ChromaDevice device) {
        return false;
    }

    @Override
    public boolean connect(ChromaDevice device) {
        return true;
    }

    @Override
    public boolean onLED(ChromaDevice device) {
        return false;
    }

    @Override
    public boolean disconnect(ChromaDevice device) {
        return false;
    }

    @Override
    public ChromaDevice getOtherPair(ChromaDevice device) {
        return null;
    }

    /**
     * Returns the single stored record, creating and saving it with id 80 when the box is empty;
     * otherwise the first query result is returned.
     */
    public RazerPhone2 getOrCreateInstance() {
        RazerPhone2 rp2;
        if (boxForRazerPhone2.isEmpty()) {
            rp2 = new RazerPhone2();
            rp2.id = 80;
            boxForRazerPhone2.put(rp2);
        } else rp2 = boxForRazerPhone2.query().build().findFirst();
        return rp2;
    }

    @Override
    public long putToDB(ChromaDevice device, boolean overwrite) {
        if (boxForRazerPhone2.isEmpty()) {
            // The id is forced only when the box is empty. overwrite is unused, and a device that
            // is not a RazerPhone2 fails the cast.
            device.id = 90;
        }
        return boxForRazerPhone2.put((RazerPhone2) device);
    }

    @Override
    public boolean removeFromDb(ChromaDevice device) {
        return boxForRazerPhone2.remove(device.id);
    }

    @Override
    public ChromaDevice getByProductId(int productId) {
        // productId is ignored; yields the first stored record, or null when the box is empty.
        return boxForRazerPhone2.query().build().findFirst();
    }

    @Override
    public boolean toggleOnOff(boolean isOn) {
        return false;
    }

    @Override
    public boolean offEffect(ChromaDevice device) {
        // set the LEDs to black, then suspend the controller
        nonUIExecutor.execute(() -> {
            // All three steps share one task so they run back to back, in this order, with no
            // other queued task between them. The method still returns false even though the work
            // is queued.
            thsManager.runThsEffect(1, 0);
            thsManager.suspendThs();
            thsManager.setHardwareSuspend(true);
        });
        return false;
    }

    @Override
    public boolean writeRawData(ChromaDevice device, byte[] data) {
        return false;
    }
}
