package com.daltanor.chromaconfigurator;

import com.daltanor.chromaconfigurator.adapters.IDeviceAdapter;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;
import com.daltanor.chromaconfigurator.model.effects.Effect;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the place of a device kind's adapter in the device manager and records what the app sends
 * the device (frames, effects, lights off); every other call answers with a default.
 */
public final class RecordingAdapter {
    /** Each call as {method name, arguments...}, in order. */
    private final List<Object[]> calls = new ArrayList<>();

    /** A Paris saved before the process started (so the app lists it), whose adapter this records. */
    public static RecordingAdapter savedParis() {
        Paris paris = new Paris();
        paris.macAddress = "C0:00:00:00:00:03";
        ObjectBox.get().boxFor(BluetoothChromaDevice.class).put(paris);
        RecordingAdapter recorder = new RecordingAdapter();
        RazerDeviceManager.deviceMapAdapter.put(paris.productId, (IDeviceAdapter) Proxy.newProxyInstance(
                RecordingAdapter.class.getClassLoader(), new Class<?>[]{IDeviceAdapter.class}, (proxy, method, args) -> {
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    synchronized (recorder.calls) {
                        recorder.calls.add(call);
                    }
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    return r == long.class ? (Object) 0L : null;
                }));
        RazerDeviceManager.getInstance().queryAllDevices();
        return recorder;
    }

    public int size() {
        synchronized (calls) {
            return calls.size();
        }
    }

    /** The calls of one method from index {@code from} on. */
    public List<Object[]> since(int from, String method) {
        List<Object[]> out = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls.subList(Math.min(from, calls.size()), calls.size())) {
                if (call[0].equals(method)) out.add(call);
            }
        }
        return out;
    }

    /** Whether frames of a flash towards this colour reached the device (the frame's final colour). */
    public boolean flashed(int color) {
        for (Object[] call : since(0, "sendChromaFrame")) {
            if ((Integer) call[3] == color) return true;
        }
        return false;
    }

    /** The last effect sent to the device since index {@code from}, or null. */
    public Effect lastEffect(int from) {
        List<Object[]> sent = since(from, "sendStaticEffect");
        return sent.isEmpty() ? null : (Effect) sent.get(sent.size() - 1)[2];
    }
}
