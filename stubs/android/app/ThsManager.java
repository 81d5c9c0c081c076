package android.app;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the phone's vendor LED service ("ths" system service), which is not in the SDK.
 * It plays the LED controller: it keeps the effects, programs, brightness and suspend state it is
 * given, so a run can show what reached the LEDs. Register it as system service "ths".
 */
public class ThsManager {

    /** Each effect as {mode} or {mode, color}, in the order received. */
    public final List<int[]> effects = new ArrayList<>();
    /** Each program as {data, start1, start2, start3}, in the order received. */
    public final List<String[]> programs = new ArrayList<>();
    public int brightness = 255;
    public boolean hardwareSuspend;
    public boolean suspended;

    public synchronized boolean getHardwareSuspend() {
        return hardwareSuspend;
    }

    public synchronized void setHardwareSuspend(boolean suspend) {
        hardwareSuspend = suspend;
    }

    public synchronized void runThsEffect(int mode) {
        suspended = false;
        effects.add(new int[]{mode});
    }

    public synchronized void runThsEffect(int mode, int color) {
        suspended = false;
        effects.add(new int[]{mode, color});
    }

    public synchronized void runThsProgram(String data, String start1, String start2, String start3) {
        suspended = false;
        programs.add(new String[]{data, start1, start2, start3});
    }

    public synchronized void setBrightness(int value) {
        brightness = value;
    }

    public synchronized void suspendThs() {
        suspended = true;
    }
}
