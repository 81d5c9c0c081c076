package com.daltanor.chromaconfigurator.model.devices.razerphone;

/**
 * Holds a compiled program as hex text plus three start addresses as hex strings, and builds the
 * 16-bit commands it is made of.
 */
public class LP552XProgram {


    /**
     * Measured in hex digits.
     */
    public static final int MAX_START_LENGTH = 2;
    /**
     * Four hex digits per 16-bit command.
     */
    public static final int INSTRUCTION_STRING_LENGTH = 4;
    /**
     * This limits program data to 384 characters.
     */
    public static final int MAX_INSTRUCTIONS = 96;
    /**
     * 31, the largest value of the 5-bit step field at bits 9-13.
     */
    public static final int MAX_STEPS = 0x1F;
    /**
     * Used as a branch count.
     */
    public static final int LOOP_INFINITE = 0;

    public static final int PRESCALE_LOW = 0;
    public static final int PRESCALE_HIGH = 1;

    public static final int VAR_A = 0;
    public static final int VAR_B = 1;
    public static final int VAR_C = 2;

    public static final int EXT_WAIT_TRIG = 1 << 12;  // trig in to progress
    public static final int E3_WAIT_TRIG  =  1 << 9;  // trig in to progress
    public static final int E2_WAIT_TRIG  =  1 << 8;  // trig in to progress
    public static final int E1_WAIT_TRIG  =  1 << 7;  // trig in to progress
    public static final int EXT_SEND_TRIG =  1 << 6;  // trig out to broadcast
    public static final int E3_SEND_TRIG  =  1 << 3;  // trig out to broadcast
    public static final int E2_SEND_TRIG  =  1 << 2;  // trig out to broadcast
    public static final int E1_SEND_TRIG  =  1 << 1;  // trig out to broadcast

    public static final int DIRECTION_UP = 0;
    public static final int DIRECTION_DOWN = 1;

    /**
     * The step type that generatePattern treats as a hold.
     */
    public static final int DWELL = -10;

    public final String data;
    public final String start1;
    public final String start2;
    public final String start3;

    public LP552XProgram(String data, String start1, String start2, String start3) {
        this.data = data;
        this.start1 = start1;
        this.start2 = start2;
        this.start3 = start3;
    }

    /**
     * Checks to see that the given array of strings represents a valid program.  The array must be
     * 4 values in the order of {programData, start1, start2, start3}.
     *
     * @param params String[] representation of the program
     * @throws IllegalArgumentException if the parameters do not represent a valid program
     */
    public static void checkProgram(String[] params) {
        // A null array throws on reading its length.
        if(params.length != 4) {
            throw new IllegalArgumentException(
                    "Program strings must be 4 Strings (data and 3 starts)");
        } else {
            checkProgram(new LP552XProgram(params[0], params[1], params[2], params[3]));
        }
    }

    /**
     * Checks a given program to ensure that it is valid.  Valid programs MUST have a data value of
     * hex, each of the 3 start values must be hex and at most 2 characters long.
     * <p>
     *
     * @param program the program to be checked
     * @throws IllegalArgumentException when the program data is too long/incorrectly formatted
     */
    public static void checkProgram(LP552XProgram program) {
        // An empty string passes both checks, and so does an empty start.
        if(program.data.length() > MAX_INSTRUCTIONS * INSTRUCTION_STRING_LENGTH) {
            throw new IllegalArgumentException("Program data longer than max length");
        } else if(!program.data.matches("[A-F0-9a-f]*")) {
            throw new IllegalArgumentException("Program data must be in hex format");
        }

        String[] starts = new String[]{program.start1, program.start2, program.start3};
        for(String start : starts) {
            // The hex check runs first, so a long non-hex start reports the format error.
            if(!start.matches("[A-F0-9a-f]*")) {
                throw new IllegalArgumentException("Program start must be in hex format");
            } else if(start.length() > MAX_START_LENGTH) {
                throw new IllegalArgumentException("Program start must be 2 characters");
            }
        }
    }

    /**
     * Gets the program data for this specific program
     *
     * @return the program data from this program
     */
    public String getProgramData() {
        return data;
    }

    /**
     * Gets the three starts for this specific program as an array of Strings.
     *
     * @return the 3 starts from this program in a String array.
     */
    public String[] getStarts() {
        // Returns a new array on each call; changing it leaves this program unchanged.
        return new String[]{start1, start2, start3};
    }

    /**
     * Converts the given color to a simplified color value, by forcing the channel values to 0, 4,
     * 8, etc..
     *
     * @param color the color to convert
     * @return a new simplified color
     */
    static int normalizeColor(int color) {

        // Bits above 24 are dropped and each channel is rounded down to a multiple of 4, e.g.
        // 0xFF123457 becomes 0x103454.
        int r = (color & (0xFF << 16)) >> 16;
        int g = (color & (0xFF << 8)) >> 8;
        int b = color & 0xFF;

        r = (r / 4);
        g = (g / 4);
        b = (b / 4);

        r *= 4;
        g *= 4;
        b *= 4;

        color = r << 16;
        color |= g << 8;
        color |= b;
        return color;
    }

    /**
     * Sets the destination variable to adjust like this: DEST <- DEST+ DATA
     *
     * @param dest the variable to change
     * @param data the data to add
     * @return the command
     */
    public static short makeAdd(int dest, int data) {
        // Data fills the low bits and must stay below 256 to keep clear of the dest and opcode
        // bits.
        return (short) ((0x2 << 14) | (0x11 << 8) | (dest << 10) | data);
    }

    /**
     * Branch command to jump back to a previous line. Designed to enable a loop of commands.
     *
     * @param count Number of times to branch
     * @param addr Line to branch to
     * @return The command to branch!
     */
    public static short makeBranch(int count, int addr) {
        // Count occupies bits 7-12 (0-63) and addr bits 0-6 (0-127). Larger values spill into
        // other fields.
        return (short) ((0x2 << 14) | (0x20 << 8) | (count << 7) | addr);
    }

    /**
     * Sets the destination variable like this: DEST <- DATA
     * @param dest the variable to change
     * @param data the data to set it to
     * @return the command
     */
    public static short makeInitVariable(int dest, int data) {
        return (short) (((0x2 << 14) | (0x10 << 8)) | (dest << 10) | data);
    }

    /**
     * Gets the muxed engine selection command for the given engine id.
     *
     * @param engine The engine #
     * @return the mux selection command
     */
    public static short makeMuxStart(int engine) {
        // The engine number is OR'd into the low bits.
        return (short) ((0x2 << 14) | (0x1C << 8) | engine);
    }

    /**
     * Create a ramp command using the supplied values.
     * @param prescale  prescale to use
     * @param steps     # of steps to use
     * @param direction 0 for up, 1 for down (for example purposes)
     * @param target    target PWM value (example purposes)
     * @return The ramp command
     */
    public static short makeRamp(int prescale, int steps, int direction, int target) {
        // Prescale sits at bit 14, steps at bits 9-13, direction at bit 8 and target at bits 0-7.
        return (short) ((prescale << 14) | (steps << 9) | (direction << 8) | target);
    }

    /**
     * Create a set_pwm command using the supplied value
     * @param data the PWM value to set
     * @return the command
     */
    public static short makeSetPwm(int data) {
        final int code = 0x1 << 14;
        return (short) (code | data);
    }

    /**
     * Directs the variable value to the set_pwm command.
     *
     * @param variable the # of the variable to write to set_pwm
     * @return the command
     */
    public static short makeSetPwmVariable(int variable) {
        return (short) ((0x2 << 14) | (0x04 << 8) | (0x3 << 5) | variable);
    }

    /**
     * Sets the destination variable to adjust like this: DEST <- DEST - DATA
     *
     * @param dest the variable to change
     * @param data the data to subtract
     * @return the command
     */
    public static short makeSub(int dest, int data) {
        return (short) ((0x2 << 14) | (0x12 << 8) | (dest << 10) | data);
    }

    /**
     * Creates a trigger command to send/wait on one or more triggers.
     *
     * @param triggers can be a combination of multiple {@code *_SEND_TRIG} or {@code
     *                    *_WAIT_TRIG} commands.
     * @return the command
     */
    public static short makeTrigger(int triggers) {
        // Sets the top three bits (0xE000) with the trigger flags below. The result is a negative
        // short, which appendCommand masks back to four digits.
        return (short) ((0x3 << 14) | (0x1 << 13) | triggers);
    }

    /**
     * Creates a wait command to pause program execution for a multiple of the given prescale value.
     *
     * @param prescale high/low (see {@code PRESCALE_*})
     * @param steps    # of steps to wait
     * @return the command
     */
    public static short makeWait(int prescale, int steps) {
        // Same layout as makeRamp with direction and target zero.
        return (short) ((prescale << 14) | (steps << 9));
    }



}
