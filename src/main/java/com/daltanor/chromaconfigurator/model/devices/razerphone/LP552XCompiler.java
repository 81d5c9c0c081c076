package com.daltanor.chromaconfigurator.model.devices.razerphone;

import java.util.ArrayList;
import java.util.List;

import static com.daltanor.chromaconfigurator.model.devices.razerphone.LP552XProgram.*;

/**
 * Turns a color and step timings into a program for three engines, one per color channel. All
 * timings come from the clock rate given to the constructor.
 */
public class LP552XCompiler {

    public static final int DEFAULT_CLOCKSPEED_HZ = 32768;
    private final int clockspeed_hz;
    private final double highPrescaleStep_ms;
    private final double lowPrescaleStep_ms;
    private final double singleClock_ms;
    private final double max_highPrescaleWait_ms;
    private final double max_lowPrescaleWait_ms;
    private final double syncTime;

    public LP552XCompiler(int clockspeed_hz) {
        this.clockspeed_hz = clockspeed_hz;
        // At the default 32768 Hz there are 32.768 clocks per ms. That makes a high prescale step
        // 15.625 ms, a low one about 0.488 ms and one clock about 0.0305 ms.
        double clocks_per_ms = clockspeed_hz / 1_000.0d;
        this.highPrescaleStep_ms = 512.0d / clocks_per_ms;
        this.lowPrescaleStep_ms = 16.0d / clocks_per_ms;
        this.singleClock_ms = 1.0d / clocks_per_ms;
        // The longest single wait is MAX_STEPS (31) steps: 484.375 ms on high prescale or about
        // 15.14 ms on low, at the default clock.
        this.max_highPrescaleWait_ms = highPrescaleStep_ms * MAX_STEPS;
        this.max_lowPrescaleWait_ms = lowPrescaleStep_ms * MAX_STEPS;
        // Time allowed for each trigger: 16 clocks, about 0.488 ms at the default clock.
        this.syncTime = singleClock_ms * 16.0d;
    }

    /**
     * Converts the given commands to the hex strings and appends them to the given StringBuilder.
     *
     * @param builder  StringBuilder to append values to
     * @param commands The commands to be converted
     */
    public static void appendCommands(StringBuilder builder, List<Short> commands) {
        for(int i = 0; i < commands.size(); i++) {
            appendCommand(builder, commands.get(i));
        }
    }

    /**
     * Converts the given command to a hex string and appends it to the given StringBuilder.
     *
     * @param builder StringBuilder to append the value to
     * @param command The command to be converted
     */
    private static void appendCommand(StringBuilder builder, Short command) {
        // Masking after unboxing drops the sign extension of negative shorts, so 0xE000 prints as
        // "e000" rather than eight digits. A null element throws on unboxing.
        String hexString = Integer.toHexString(0xFFFF & command);
        // Left-pads to four hex digits, e.g. 0x15 becomes "0015".
        for(int j = 0; j < INSTRUCTION_STRING_LENGTH - hexString.length(); j++) {
            builder.append("0");
        }
        builder.append(hexString);
    }

    /**
     * Compiles a repeating color cycle program given an array of values, where each set
     * of values represents a single step.  Each step is represented by 2 int values; the
     * first identifies the type of step it is (0 = RAMP UP, 1 = RAMP DOWN, -10 = HOLD)
     * while the second is the duration for that step.  Durations are given in millis.
     * <p>
     * <p>
     * Example
     * <p>
     * 0 -> ramp up over 1000ms
     * -10 -> hold at current brightness for 1000ms
     * 1 -> ramp down over 1000ms
     * -10 -> hold at current brightness for 1000ms
     * <p>
     * {{0, 1000}, {-10, 1000}, {1, 1000}, {-10, 1000}}
     *
     * @param color The color of the pattern
     * @param steps The array of values describing each step of the pattern
     * @return A compiled program for the IC
     */
    public LP552XProgram generatePattern(int color, int[][] steps) {
        Short start1 = (short) (0x01C0);
        Short start2 = (short) (0x0015);
        Short start3 = (short) (0x002A);

        // This sets capacity only; nothing here caps the list length.
        List<Short> r = new ArrayList<>(MAX_INSTRUCTIONS);
        List<Short> g = new ArrayList<>(MAX_INSTRUCTIONS);
        List<Short> b = new ArrayList<>(MAX_INSTRUCTIONS);

        // Each channel is rounded down to a multiple of 4 before use.
        color =  LP552XProgram.normalizeColor(color);
        int blue = color & 0xFF;
        int green = (color & 0xFF00) >> 8;
        int red = (color & 0xFF0000) >> 16;

        // Each engine opens with its mux selection and initial ramp. The loop start recorded next
        // lies past these, so they run only once.
        r.addAll(generateStartup(0, true));
        g.addAll(generateStartup(1, true));
        b.addAll(generateStartup(2, true));

        int rLoopStart = r.size();
        int gLoopStart = g.size();
        int bLoopStart = b.size();

        // Red's running gap between requested and actual ramp time. Only a hold step adds it to
        // its wait and resets it.
        double extraWait = 0.0d;
        boolean isLastStep;

        for(int i = 0; i < steps.length; i++) {
            isLastStep = (i == steps.length - 1);

            int[] step = steps[i];
            // Each step needs at least two entries. Types other than 0, 1 and -10 add no commands.
            int type = step[0];
            double duration = step[1];

            // Build all three at the same time!
            for(int j = 1; j <= 3; j++) {
                int channel = 0;
                List<Short> list = null;

                if(j == 1) {
                    channel = red;
                    list = r;
                } else if(j == 2) {
                    channel = green;
                    list = g;
                } else if(j == 3) {
                    channel = blue;
                    list = b;
                }
                int index = list.size();
                switch(type) {
                    case -10: {
                        // This is a 'hold/wait' type. The red channel waits for the designated time
                        // and triggers the other two channels, which wait for that trigger
                        if(j == 1) {
                            // Each hold on red subtracts one sync time for its trigger, and the
                            // last hold subtracts a second one.
                            duration = duration + extraWait - syncTime;
                            if(isLastStep) {
                                duration = duration - syncTime;
                            }
                            Chunk chunk = generateDwell(duration, index);
                            list.addAll(chunk.commands);
                            list.add(makeTrigger(E3_SEND_TRIG | E2_SEND_TRIG));
                            extraWait = 0;

                        } else {
                            // Green and blue never time a hold themselves. They stall until red's
                            // trigger, so their timing follows red.
                            list.add(makeTrigger(E1_WAIT_TRIG));
                        }
                    }
                    break;
                    case 0:
                    case 1: {
                        // A channel with brightness 0 gets a plain dwell of the same length
                        // instead of a ramp.
                        Chunk ramp = generateRamp(type, channel, (int) duration, index);
                        list.addAll(ramp.commands);
                        // ramp always overshoots, so we'll take that into account on the next one
                        if(j == 1) {
                            // Only red's gap is tracked, because only red times the holds.
                            extraWait += duration - ramp.duration;
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
        // A count of 0 loops forever back to the first step, skipping the startup commands.
        r.add(makeBranch(LOOP_INFINITE, rLoopStart));
        g.add(makeBranch(LOOP_INFINITE, gLoopStart));
        b.add(makeBranch(LOOP_INFINITE, bLoopStart));

        // Three start commands precede the channels, so red begins at address 3.
        return makeProgram(start1, start2, start3, 3, r, g, b);
    }

    /**
     * Compiles a breathing program: ramp up, hold, ramp down, hold.
     *
     * @param color    The color of the pattern
     * @param riseTime Millis to ramp up
     * @param highTime Millis to hold at full brightness
     * @param fallTime Millis to ramp down
     * @param lowTime  Millis to hold while off
     * @return A compiled program for the IC
     */
    public LP552XProgram generateBreath(int color, int riseTime, int highTime, int fallTime,
                                        int lowTime) {
        // DWELL is the -10 hold type.
        return generatePattern(color, new int[][]{{0, riseTime}, {DWELL, highTime}, {1, fallTime},
                {DWELL, lowTime}});
    }

    /**
     * Fixed four-step form of generatePattern. Green and blue wait on red's trigger after each
     * ramp, and the low hold subtracts two sync times.
     */
    @Deprecated
    public LP552XProgram oldGenerateBreath(int color, int riseTime, int highTime, int fallTime,
                                           int lowTime) {
        Short start1 = (short) (0x01C0);
        Short start2 = (short) (0x0015);
        Short start3 = (short) (0x002A);

        List<Short> r = new ArrayList<>(MAX_INSTRUCTIONS);
        List<Short> g = new ArrayList<>(MAX_INSTRUCTIONS);
        List<Short> b = new ArrayList<>(MAX_INSTRUCTIONS);

        color =  LP552XProgram.normalizeColor(color);
        int blue = color & 0xFF;
        int green = (color & 0xFF00) >> 8;
        int red = (color & 0xFF0000) >> 16;

        // Red
        r.addAll(generateStartup(0, true));
        int rIndexStart = r.size();
        int index = r.size(); // start after the loop command, but before the rest of the contents
        // ramp up, hold, ramp down, hold
        Chunk rup = generateRamp(0, red, riseTime, index);
        r.addAll(rup.commands);
        index = r.size();
        double extraWait = riseTime - rup.duration;
        Chunk rhi = generateDwell(highTime + extraWait - syncTime, index);
        r.addAll(rhi.commands);
        r.add(makeTrigger(E3_SEND_TRIG | E2_SEND_TRIG));
        index = r.size();
        Chunk rdown = generateRamp(1, red, fallTime, index);
        r.addAll(rdown.commands);
        index = r.size();
        extraWait = fallTime - rdown.duration;
        Chunk rlo = generateDwell(lowTime + extraWait - (2.0d * syncTime), index);
        r.addAll(rlo.commands);
        r.add(makeTrigger(E3_SEND_TRIG | E2_SEND_TRIG));
        r.add(makeBranch(LOOP_INFINITE, rIndexStart));


        // Green
        g.addAll(generateStartup(1, true));
        int gIndexStart = g.size();
        index = g.size(); // start after the loop command, but before the rest of the contents
        // ramp up, hold, ramp down, hold
        Chunk gup = generateRamp(0, green, riseTime, index);
        g.addAll(gup.commands);
        g.add(makeTrigger(E1_WAIT_TRIG));
        index = g.size();
        Chunk gdown = generateRamp(1, green, fallTime, index);
        g.addAll(gdown.commands);
        g.add(makeTrigger(E1_WAIT_TRIG));
        g.add(makeBranch(LOOP_INFINITE, gIndexStart));


        // Blue
        b.addAll(generateStartup(2, true));
        int bIndexStart = b.size();
        index = b.size(); // start after the loop command, but before the rest of the contents
        // ramp up, hold, ramp down, hold
        Chunk bup = generateRamp(0, blue, riseTime, index);
        b.addAll(bup.commands);
        b.add(makeTrigger(E1_WAIT_TRIG));
        index = b.size();
        Chunk bdown = generateRamp(1, blue, fallTime, index);
        b.addAll(bdown.commands);
        b.add(makeTrigger(E1_WAIT_TRIG));
        b.add(makeBranch(LOOP_INFINITE, bIndexStart));


        return makeProgram(start1, start2, start3, 3, r, g, b);
    }

    /**
     * Creates a new program by prepending the given starting values and joining the
     * three color channel command lists together.
     *
     * @param start1      First command prepended to the program
     * @param start2      Second command prepended to the program
     * @param start3      Third command prepended to the program
     * @param startLength Number of commands at the start of the program before the channels start
     * @param rCmds       List of commands for the red channel
     * @param gCmds       List of commands for the green channel
     * @param bCmds       List of commands for the blue channel
     * @return             The compiled program
     */
    private LP552XProgram makeProgram(Short start1, Short start2, Short start3, int startLength,
                                      List<Short> rCmds, List<Short> gCmds, List<Short> bCmds) {
        StringBuilder builder = new StringBuilder();

        appendCommand(builder, start1);
        appendCommand(builder, start2);
        appendCommand(builder, start3);
        appendCommands(builder, rCmds);
        appendCommands(builder, gCmds);
        appendCommands(builder, bCmds);

        // Start values are command indices, not character offsets. With 10 red and 8 green
        // commands they are "03", "0d" (13) and "15" (21).
        int s1 = startLength;
        int s2 = s1 + rCmds.size();
        int s3 = s2 + gCmds.size();
        String start1s = Integer.toHexString(s1);
        String start2s = Integer.toHexString(s2);
        String start3s = Integer.toHexString(s3);
        // Pads to two digits. An index above 0xFF gives three digits, which checkProgram rejects.
        if(start1s.length() == 1) {
            start1s = "0" + start1s;
        }
        if(start2s.length() == 1) {
            start2s = "0" + start2s;
        }
        if(start3s.length() == 1) {
            start3s = "0" + start3s;
        }

        return new LP552XProgram(builder.toString(), start1s, start2s, start3s);
    }

    /**
     * Generates the startup commands
     *
     * @param engine The engine being used
     * @param direct Whether to add the initial ramp command
     * @return A partially populated list of commands
     */
    public static List<Short> generateStartup(int engine, boolean direct) {
        List<Short> commands = new ArrayList<>(2);

        commands.add(makeMuxStart(engine));

        if(direct) {
            // Only added when direct is true; every call in this class passes true.
            commands.add(makeRamp(0, 2, 1, 0xFF));
        }
        return commands;
    }

    /**
     * Creates the commands related to a linear ramp up or down within the given time.
     *
     * @param direction  0 for ramp up, 1 for ramp down
     * @param brightness 0 - 255 of the final selected color value
     * @param millis     Number of millis for the ramp to occur
     * @param offset     The current line number being written
     * @return Commands related to the ramp of the engine
     */
    public Chunk generateRamp(int direction, int brightness, int millis, int offset) {

        // There is nothing to ramp, but the time still has to pass.
        if(brightness == 0) {
            // Dwell instead!
            return generateDwell(millis, offset);
        }

        // Convert 0 - 255 to steps of 4, so each time we iterate we add or subtract N to reach B
        int step = (brightness / 64) + 1;

        // step is 1 to 4 and count never exceeds 63, so count*step fits 8 bits and count-1 fits
        // the branch count field. For example, 252 gives step 4 and count 63, while 128 gives step
        // 3 and count 42, ending at 126.
        int count = brightness / step;

        // Target ms should be
        double adjustedTime = millis;
        // Each iteration's overhead is budgeted as two low prescale steps plus one clock. At 1000
        // ms with count 63 that is about 63.4 ms, leaving about 14.87 ms per iteration.
        adjustedTime -= (count * lowPrescaleStep_ms) + (count * singleClock_ms);
        adjustedTime -= (count * lowPrescaleStep_ms);
        double milisMinusOverhead = adjustedTime / count;

        List<Short> commands = new ArrayList<>(12);
        // Up counts variable A from 0. Down starts at count*step and subtracts, so both pass
        // through the same levels.
        if(direction == 0) {
            commands.add(makeInitVariable(VAR_A, 0));
            commands.add(makeAdd(VAR_A, step));
        } else {
            commands.add(makeInitVariable(VAR_A, count * step));
            commands.add(makeSub(VAR_A, step));
        }
        commands.add(makeSetPwmVariable(VAR_A));

        // The dwell starts right after the three commands above.
        Chunk dwell = generateDwell(milisMinusOverhead, offset + commands.size());
        double actualTime = dwell.duration;
        commands.addAll(dwell.commands);
        // The branch repeats from the add/sub, skipping the init, count-1 more times. With count 1
        // the single pass is enough.
        if(count > 1) {
            commands.add(makeBranch(count - 1, offset + 1));
        }

        // The duration counts only dwell time, not the overhead budget. The 1000 ms example dwells
        // 30 low steps (about 14.65 ms) per pass, about 922.9 ms in total.
        return new Chunk(commands, actualTime * count);
    }

    /**
     * Generates the commands related to a prescale based wait.
     *
     * @param millis Number of millis to wait using prescale
     * @param offset The current line number being written
     * @return Commands related to waiting of the engine
     */
    public Chunk generateDwell(double millis, int offset) {

        // Whole high prescale steps; each 31 of them make one looped full-length wait.
        int majorSteps = (int) (millis / highPrescaleStep_ms);
        int branches = majorSteps / MAX_STEPS;
        int finalMajorSteps = majorSteps - (MAX_STEPS * branches);
        double remainingMillisTop = (finalMajorSteps * highPrescaleStep_ms);
        remainingMillisTop += (branches * max_highPrescaleWait_ms);

        // This is less than one high step, i.e. under 32 low steps.
        double remainingMillisBottom = millis - remainingMillisTop;

        // round to the nearest low prescale step
        int minorSteps = (int) Math.round(remainingMillisBottom / lowPrescaleStep_ms);
        // A remainder just under one high step rounds to 32 low steps, one more than a wait can
        // encode.
        if(minorSteps > MAX_STEPS) {
            minorSteps = MAX_STEPS; // This can (and probably will) happen
        }

        double millisRemaining = minorSteps * lowPrescaleStep_ms;

        // The returned duration is what the commands actually wait after rounding, not the
        // requested time.
        millis = remainingMillisTop + millisRemaining;

        List<Short> commands = new ArrayList<>();
        // For example, 1000 ms at the default clock is 64 high steps. That becomes a 31-step wait
        // repeated once by a branch, then a 2-step wait, exactly 1000 ms.
        if(branches > 0) {
            commands.add(makeWait(1, MAX_STEPS));
            if(branches > 1) {
                // The first pass runs before the branch, so it jumps back to the full wait at
                // offset branches-1 more times.
                commands.add(makeBranch(branches - 1, offset));
            }
        }
        if(finalMajorSteps > 0) {
            commands.add(makeWait(1, finalMajorSteps));
        }
        // A wait under half a low step yields no commands and a duration of 0.
        if(minorSteps > 0) {
            commands.add(makeWait(0, minorSteps));
        }

        return new Chunk(commands, millis);
    }

    /**
     * Contains the commands and estimated duration in millis of some operation.
     * <p>
     * Used to chain commands back to back, and factor the actual time they take into account when
     * calculating how much time a subsequent command will need.
     * <p>
     * Good for differentiating between the timing value given to a command vs the actual time it
     * takes.
     */
    private static class Chunk {
        public final List<Short> commands;
        public final double duration;

        Chunk(List<Short> commands, double duration) {
            this.commands = commands;
            this.duration = duration;
        }
    }
}
