package standin.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Bluetooth LE lighting device (Glitter, product 0x0F2D, or Paris, 0x0F36): the
 * device's side of the command protocol the app's adapters speak over the GATT service
 * 52401523-…. Commands arrive as writes on the write characteristic (…1524): an 8-byte header
 * [id, payload length, 0, 0, class, command, store, zone], then the payload in later writes.
 * Replies go out on the notify characteristic (…1525): an acknowledgement that echoes the header
 * with the status in byte 7 (2 = done, 5 = not supported), then for a query a second
 * notification with the value. Changes made on the device itself go out on the event
 * characteristic (…1526) as [5, kind, value…]. Values live in this object, so what is set is what
 * a later query reads; the bytes received are kept.
 */
public class LightingDevice {
    public static final int REPLIES = 0x1525;
    public static final int EVENTS = 0x1526;
    static final byte DONE = 2;
    static final byte NOT_SUPPORTED = 5;
    /** Connection owner written with the take-over command by this phone app; the PC app writes its own. */
    public static final byte[] PHONE_APP = {3, 1};
    public static final byte[] PC_APP = {1, 1};

    /** Where the device's notifications go. */
    public interface Radio {
        void notify(int characteristic, byte[] value);
    }

    public final int productId;
    public Radio radio;
    public final List<byte[]> received = new ArrayList<>();
    public byte[] firmware = {1, 0, 7, 0};
    public byte[] owner = PHONE_APP.clone();
    public boolean on = true;
    public final Map<Integer, Integer> brightness = new HashMap<>();
    public final Map<Integer, byte[]> effects = new HashMap<>();
    public int[] ledCounts = {30, 0, 0};

    private byte[] header;
    private byte[] payload;
    private int payloadLength;

    public LightingDevice(int productId) {
        this.productId = productId;
    }

    public synchronized void write(byte[] value) {
        received.add(value.clone());
        if (header == null) {
            header = Arrays.copyOf(value, 8);
            payloadLength = value[1] & 0xFF;
            payload = Arrays.copyOfRange(value, Math.min(8, value.length), value.length);
        } else {
            byte[] more = Arrays.copyOf(payload, payload.length + value.length);
            System.arraycopy(value, 0, more, payload.length, value.length);
            payload = more;
        }
        if (payload.length >= payloadLength) {
            byte[] command = header;
            header = null;
            execute(command, payload);
        }
    }

    private void execute(byte[] h, byte[] data) {
        int zone = h[7] & 0xFF;
        switch ((h[4] & 0xFF) << 8 | (h[5] & 0xFF)) {
            case 0x0081: answer(h, firmware); break;
            case 0x0193: answer(h, new byte[]{owner[0], owner[1], 0, 0, 0, 0, 0, DONE}); break;
            case 0x0113: owner = Arrays.copyOf(data, 2); ack(h, DONE); event(0x35, owner); break;
            case 0x0013: owner = Arrays.copyOf(data, 2); ack(h, DONE); break;
            case 0x018F: answer(h, new byte[]{(byte) (on ? 1 : 0)}); break;
            case 0x010F: on = data[0] != 0; ack(h, DONE); break;
            case 0x1085: answer(h, new byte[]{(byte) (int) brightness.getOrDefault(zone, 255)}); break;
            case 0x1005: brightness.put(zone, data[0] & 0xFF); ack(h, DONE); break;
            case 0x1083: answer(h, effects.getOrDefault(zone, new byte[]{3, 0, 2, 0})); break;
            case 0x1003: effects.put(zone, data); ack(h, DONE); break;
            case 0x0116: ack(h, DONE); countLeds(); break;
            case 0x0195: answer(h, counts()); break;
            default: ack(h, NOT_SUPPORTED);
        }
    }

    private void ack(byte[] h, byte status) {
        byte[] ack = h.clone();
        ack[7] = status;
        radio.notify(REPLIES, ack);
    }

    private void answer(byte[] h, byte[] value) {
        ack(h, DONE);
        radio.notify(REPLIES, value);
    }

    private byte[] counts() {
        byte[] out = new byte[8];
        for (int i = 0; i < 3; i++) {
            out[2 + 2 * i] = (byte) (ledCounts[i] >> 8);
            out[3 + 2 * i] = (byte) ledCounts[i];
        }
        return out;
    }

    /** The strips are counted after the acknowledgement; "LED count ready" follows. */
    private void countLeds() {
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            event(0x32);
        }).start();
    }

    private void event(int kind, byte... value) {
        byte[] out = new byte[2 + value.length];
        out[0] = 5;
        out[1] = (byte) kind;
        System.arraycopy(value, 0, out, 2, value.length);
        radio.notify(EVENTS, out);
    }

    /** The PC app takes control of the device. */
    public void takenOverByPc() {
        owner = PC_APP.clone();
        event(0x35, owner);
    }

    /** The lighting is switched on or off on the device. */
    public void switchedOnDevice(boolean on) {
        this.on = on;
        event(0x0C, (byte) (on ? 1 : 0));
    }

    /** The brightness is changed on the device: one value for every zone. */
    public void brightnessChangedOnDevice(int value) {
        brightness.replaceAll((zone, old) -> value);
        event(0x08, (byte) value);
    }

    /** The effect is changed on the device: the event carries the zone and the effect (13 bytes). */
    public void effectChangedOnDevice(int zone, byte[] effect) {
        effects.put(zone, effect);
        byte[] value = new byte[14];
        value[0] = (byte) zone;
        System.arraycopy(effect, 0, value, 1, Math.min(13, effect.length));
        event(0x3A, value);
    }
}
