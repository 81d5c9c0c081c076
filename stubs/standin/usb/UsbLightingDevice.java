// Stand-in for a USB lighting peripheral (keyboard, mouse, pad, phone case) as the app drives it:
// HID class requests on the control endpoint of one interface. SET_REPORT (0x21, 0x09) takes a
// 90-byte report [status, id, 0, 0, 0, size, class, command, arguments..., XOR of bytes 2..87, 0];
// GET_REPORT (0xA1, 0x01) answers the last report with status 0x02 (done), 0x03 (bad checksum) or
// 0x05 (unknown command) and the asked-for arguments from the device's own state: serial (00 82),
// MID (00 A4), current effect (0F 82), brightness (0F 84). Effect (0F 02), brightness (0F 04) and
// frame rows (0F 03) change that state. A request to another interface or report value, or of
// another length, fails as a stall (-1). Plain Java: a host (e.g. a test's USB shadow) hands it
// the control transfers.
package standin.usb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UsbLightingDevice {
    public static final int REPORT_LENGTH = 90;

    private final int interfaceIndex;
    private final int reportValue;
    private final String serial;
    private final byte[] mid = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    /** Arguments of the effect in force: store, led, mode, then the mode's parameters. */
    private byte[] effect = {0x01, 0x00, 0x03};
    private int brightness = 255;
    private byte[] reply;
    /** Every SET_REPORT received, in order. */
    public final List<byte[]> received = new ArrayList<>();

    public UsbLightingDevice(int interfaceIndex, int reportValue, String serial) {
        this.interfaceIndex = interfaceIndex;
        this.reportValue = reportValue;
        this.serial = serial;
    }

    public synchronized int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length) {
        if (index != interfaceIndex || value != reportValue || length != REPORT_LENGTH || buffer.length < length) {
            return -1;
        }
        if (requestType == 0x21 && request == 0x09) {
            byte[] report = Arrays.copyOf(buffer, length);
            received.add(report);
            reply = answer(report);
            return length;
        }
        if (requestType == 0xA1 && request == 0x01 && reply != null) {
            System.arraycopy(reply, 0, buffer, 0, length);
            return length;
        }
        return -1;
    }

    public synchronized byte[] lastReceived() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    public synchronized int brightness() {
        return brightness;
    }

    /** The current effect's mode byte (0x01 static, 0x02 breathing, 0x03 spectrum, 0x04 wave). */
    public synchronized int mode() {
        return effect[2];
    }

    /** The current effect's first colour as 0xRRGGBB (static and breathing). */
    public synchronized int colour() {
        return effect.length < 9 ? 0 : (effect[6] & 0xFF) << 16 | (effect[7] & 0xFF) << 8 | (effect[8] & 0xFF);
    }

    private byte[] answer(byte[] report) {
        byte[] out = report.clone();
        byte checksum = 0;
        for (int i = 2; i < REPORT_LENGTH - 2; i++) checksum ^= report[i];
        if (checksum != report[REPORT_LENGTH - 2]) {
            out[0] = 0x03;
            return out;
        }
        out[0] = 0x02;
        int command = (report[6] & 0xFF) << 8 | (report[7] & 0xFF);
        switch (command) {
            case 0x0F02:
                effect = Arrays.copyOfRange(report, 8, REPORT_LENGTH - 2);
                break;
            case 0x0F04:
                brightness = report[10] & 0xFF;
                break;
            case 0x0F03:
                break;
            case 0x0F82:
                put(out, effect);
                break;
            case 0x0F84:
                put(out, new byte[]{report[8], report[9], (byte) brightness});
                break;
            case 0x0082:
                put(out, Arrays.copyOf(serial.getBytes(), 22));
                break;
            case 0x00A4:
                put(out, mid);
                break;
            default:
                out[0] = 0x05;
        }
        return out;
    }

    private static void put(byte[] out, byte[] arguments) {
        Arrays.fill(out, 8, REPORT_LENGTH - 2, (byte) 0);
        System.arraycopy(arguments, 0, out, 8, arguments.length);
        out[5] = (byte) arguments.length;
        byte checksum = 0;
        for (int i = 2; i < REPORT_LENGTH - 2; i++) checksum ^= out[i];
        out[REPORT_LENGTH - 2] = checksum;
    }
}
