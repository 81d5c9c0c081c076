/*
 * Builds the byte commands for lighting effects in two shapes. The non-Bluetooth builders return
 * one 90-byte packet: header, parameters, zero fill, a checksum byte and a closing zero. The
 * Bluetooth sequence builders return a header array plus a separate payload array. The two
 * dispatchers at the end take a firmware-generated Effect, read its rate, direction, pattern and
 * colors, map them to the codes the builders expect, and pick a builder by the effect's concrete
 * class. Headers come from ChromaProtocolHelper and payloads are assembled here byte by byte;
 * every member is static, so no state carries over between calls.
 */
package com.daltanor.chromaconfigurator.model;

import android.graphics.Color;

import at.favre.lib.bytes.Bytes;

import com.daltanor.chromaconfigurator.model.effects.Breathing;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.Offeffect;
import com.daltanor.chromaconfigurator.model.effects.Spectrum;
import com.daltanor.chromaconfigurator.model.effects.Starlight;
import com.daltanor.chromaconfigurator.model.effects.StaticEffect;
import com.daltanor.chromaconfigurator.model.effects.Wave;
import com.daltanor.chromaconfigurator.model.effects.Wheel;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;

import java.util.ArrayList;
import java.util.Arrays;

public class ChromaFirmwareEffectFactoryProtocol3 {
    /**
     * Total length of every fixed packet. Each padded builder sizes its zero fill as this minus
     * header, parameters and the two closing bytes, so a header plus parameters over 88 bytes
     * makes the fill length negative and the allocation throws NegativeArraySizeException.
     */
    final static int PACKET_SIZE = 90;

    /**
     * Turns the lights off.
     */
    public static byte[] offLights() {
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(3);


        // No parameter bytes follow the header here, so the fill alone brings the body to 88
        // bytes, leaving room for the checksum and the closing zero.
        Bytes dataBytes = Bytes.wrap(header).append(new byte[PACKET_SIZE - header.length - 2]);

        // The checksum is taken from dataBytes as it stands, the 88 bytes before the two closing
        // bytes are appended, so it covers neither itself nor the trailing zero.
        byte[] packetData = dataBytes
                .append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(dataBytes.toList())).byteValue()
                        , (byte) 0})
                .array()
                ;
        ByteArrayhelper.toString(packetData);
        return packetData;
    }

    /**
     * Sets the spectrum cycling effect.
     */
    public static byte[] staticSpectrumCyle(boolean varstore) {
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);

        // Storage flag, an empty byte, then the effect code; with the header, fill and the two
        // closing bytes the packet comes to exactly PACKET_SIZE.
        byte[] data = new byte[]{
                (byte) (varstore ? 0x01 : 0x00),
                0x00,
                0x03 //spectrum cycling
        };

        Bytes dataBytes = Bytes.wrap(header)
                .append(data, new byte[PACKET_SIZE - header.length - data.length - 2]);

        byte[] packetData = dataBytes
                .append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(dataBytes.toList())).byteValue()
                        , (byte) 0})
                .array()
                ;
        ByteArrayhelper.toString(packetData);
        return packetData;
    }


    /**
     * Sets the wave effect.
     */
    public static byte[] staticWave(boolean varstore, int direction, int rate) {
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);

        // Direction and rate are each narrowed to their low eight bits, so a rate of 256 would go
        // out as 0.
        byte[] data = new byte[]{
                (byte) (varstore ? 0x01 : 0x00),
                0x00,
                0x04,
                (byte) direction,
                (byte) rate,
        };

        Bytes dataBytes = Bytes.wrap(header)
                .append(data, new byte[PACKET_SIZE - header.length - data.length - 2]);

        byte[] packetData = dataBytes
                .append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(dataBytes.toList())).byteValue()
                        , (byte) 0})
                .array()
                ;
        ByteArrayhelper.toString(packetData);
        return packetData;
    }


    /**
     * Builds a 90-byte breathing packet whose parameters depend on which colors are given. With
     * none it sends only the storage flag, empty byte and effect code 2; with one it adds two zero
     * bytes, a count of 1 and that color's RGB; with two it adds a count of 2 and both RGB
     * triples. A lone color1 is sent exactly as a lone color0 would be, so the position of a
     * single color does not matter.
     */
    public static byte[] staticBreathing(boolean varstore, Integer color0, Integer color1) {
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);

        byte[] data;
        if (color0 == null && color1 == null) {
            data = new byte[]{
                    (byte) (varstore ? 0x01 : 0x00),
                    0x00,
                    0x02
            };
        } else if ((color0 != null) && (color1 == null)) {
            // Example: color0 0xFFFF8000 with varstore true gives parameters 01 00 02 00 00 01 FF
            // 80 00, nine bytes.
            data = new byte[]{
                    (byte) (varstore ? 0x01 : 0x00),
                    0x00,
                    2,
                    0,
                    0,
                    1,
                    (byte) Color.red(color0.intValue()),
                    (byte) Color.green(color0.intValue()),
                    (byte) Color.blue(color0.intValue())
            };
        } else if ((color0 != null) && (color1 != null)) {
            data = new byte[]{
                    (byte) (varstore ? 0x01 : 0x00),
                    0x00,
                    2,
                    0,
                    0,
                    2,
                    (byte) Color.red(color0.intValue()),
                    (byte) Color.green(color0.intValue()),
                    (byte) Color.blue(color0.intValue()),
                    (byte) Color.red(color1.intValue()),
                    (byte) Color.green(color1.intValue()),
                    (byte) Color.blue(color1.intValue())
            };
        } else {//color0==null&&color1!=null
            data = new byte[]{
                    (byte) (varstore ? 0x01 : 0x00),
                    0x00,
                    2,
                    0,
                    0,
                    1,
                    (byte) Color.red(color1.intValue()),
                    (byte) Color.green(color1.intValue()),
                    (byte) Color.blue(color1.intValue())
            };
        }

        // The fill shrinks with the branch taken, since the parameters are 3, 9 or 12 bytes long.
        Bytes dataBytes = Bytes.wrap(header)
                .append(data, new byte[PACKET_SIZE - header.length - data.length - 2]);

        byte[] packetData = dataBytes
                .append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(dataBytes.toList())).byteValue()
                        , (byte) 0})
                .array()
                ;
        ByteArrayhelper.toString(packetData);
        return packetData;
    }


    /**
     * Sets the brightness.
     *
     * @param brightness brightness, clamped to 0..255
     * @param varstore   storage flag sent with the command
     */
    public static byte[] createBrightnessComand(int brightness, boolean varstore) {
        // Clamps before narrowing to a byte: 300 becomes 255 and -5 becomes 0, whereas 300 cast
        // straight to byte would be sent as 44.
        if (brightness > 255) {
            brightness = 255;
        }

        if (brightness < 0) {
            brightness = 0;

        }

        byte[] header = ChromaProtocolHelper.createBrightnessHeader(3);

        // Values above 127 print as negative Java bytes but carry the same eight bits.
        byte[] data = new byte[]{
                (byte) (varstore ? 0x01 : 0x00),
                0x00,// Empty param
                (byte) brightness

        };

        Bytes dataBytes = Bytes.wrap(header).append(data, new byte[PACKET_SIZE - header.length - data.length - 2]);
        byte[] packetData = dataBytes
                .append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(dataBytes.toList())).byteValue()
                        , (byte) 0})
                .array()
                ;
        ByteArrayhelper.toString(packetData);

        return packetData;

    }


    /**
     * Four-byte wave payload in argument order: effect type, direction code, rate, pattern, each
     * reduced to its low eight bits. ANDing a byte with (byte) 0xFF keeps all eight bits, so the
     * first byte equals a plain cast.
     */
    public static byte[] createBleEffectrFirmwareWaveConfiguration(int effectType, int waveEffectType, int waveRate, int waveEffectWavepattern) {
        final ArrayList<Byte> dataSet = new ArrayList<>();
        dataSet.add((byte) ((byte) (effectType) & (byte) 0xFF));
        dataSet.add((byte) waveEffectType);
        dataSet.add((byte) waveRate);

        dataSet.add((byte) waveEffectWavepattern);
        return Bytes.from(dataSet).array();
    }


    /**
     * Same four-byte layout as the wave payload, with the last byte holding the wheel color
     * option; the dispatcher passes 0 there through createWheel.
     */
    public static byte[] createBleEffectrFirmwareWheelConfiguration(int effectType, int waveEffectType, int waveRate, int wheelEffectRainbowColor) {
        final ArrayList<Byte> dataSet = new ArrayList<>();
        dataSet.add((byte) ((byte) (effectType) & (byte) 0xFF));
        dataSet.add((byte) waveEffectType);
        dataSet.add((byte) waveRate);
        dataSet.add((byte) wheelEffectRainbowColor);
        return Bytes.from(dataSet).array();
    }


    /**
     * Creates the frame byte representation
     *
     * @param effectType      effect type
     * @param frameRangeStart first row of the range
     * @param frameRangeEnd   last row of the range
     * @param colorParameters colors
     * @return byte data
     */
    public static byte[] createBleFrameConfigurationParis(int effectType, int options, int unused, int frameRangeStart, int frameRangeEnd, int[] colorParameters) {

        // Five fixed bytes (effect type, options, unused, range start, range end) and then three
        // bytes per color, so n colors give 5 + 3n bytes and two colors give 11. An empty array
        // yields only the fixed bytes, and a null array throws NullPointerException.
        final ArrayList<Byte> dataSet = new ArrayList<>();
        dataSet.add((byte) effectType);
        dataSet.add((byte) options);
        dataSet.add((byte) unused);
        dataSet.add((byte) frameRangeStart);
        dataSet.add((byte) frameRangeEnd);
        for (int i = 0; i < colorParameters.length; i++) {
            final int color = colorParameters[i];
            // Alpha is dropped: only the red, green and blue channels of each packed ARGB color
            // are sent.
            final int r = Color.red(color);
            final int g = Color.green(color);
            final int b = Color.blue(color);
            dataSet.add((byte) ((byte) (r) & (byte) 0xFF));
            dataSet.add((byte) ((byte) (g) & (byte) 0xFF));
            dataSet.add((byte) ((byte) (b) & (byte) 0xFF));
        }
        return Bytes.from(dataSet).array();
    }


    /**
     * Creates the effect byte representation
     *
     * @param effectType      effect type
     * @param projectionType  projection type
     * @param colorParameters effect parameter
     * @param color1          first color
     * @param color2          second color
     * @return byte data
     */
    public static byte[] createBleEffectrConfiguration(int effectType, int projectionType, int colorParameters, Integer color1, Integer color2) {

        // Payload is effect type, projection type, a parameter byte, a color count and then RGB
        // triples. For example, type 2, projection 0, parameter 2 and color1 0xFFFF0000 alone give
        // 02 00 02 01 FF 00 00.
        final ArrayList<Byte> dataSet = new ArrayList<>();
        dataSet.add((byte) ((byte) (effectType) & (byte) 0xFF));
        dataSet.add((byte) (projectionType));
        dataSet.add((byte) colorParameters);


        // The count depends on nullness alone: 0 for none, 1 for color1 only, and 2 otherwise,
        // which includes color2 given without color1.
        if (color1 == null && color2 == null) {
            //effectType not perform setting colors in firmware..
            int numColor = 0;
            dataSet.add((byte) numColor);
        } else if (color1 != null && color2 == null) {
            int numColor = 1;
            dataSet.add((byte) numColor);

        } else {
            int numColor = 2;
            dataSet.add((byte) numColor);
        }


        // Mapping null to 0 lets the next test treat a missing color and a zero color alike. A
        // color1 whose int value is exactly 0 adds no RGB bytes, while the count written above
        // still includes it.
        if (color1 == null) {
            color1 = Integer.valueOf(0); // if 0 ,do not set color1 flag to True
        }
        if (color1 != null && color1 != 0) {
            final int r = Color.red(color1);
            final int g = Color.green(color1);
            final int b = Color.blue(color1);
            dataSet.add((byte) ((byte) (r) & (byte) 0xFF));
            dataSet.add((byte) ((byte) (g) & (byte) 0xFF));
            dataSet.add((byte) ((byte) (b) & (byte) 0xFF));
        }
        // color2's triple is appended whenever it is present, after color1's if that one was
        // written.
        if (color2 != null) {
            final int r = Color.red(color2);
            final int g = Color.green(color2);
            final int b = Color.blue(color2);
            dataSet.add((byte) ((byte) (r) & (byte) 0xFF));
            dataSet.add((byte) ((byte) (g) & (byte) 0xFF));
            dataSet.add((byte) ((byte) (b) & (byte) 0xFF));
        }

        return Bytes.from(dataSet).array();
    }


    /**
     * Creates the effect byte representation
     *
     * @param effectType effect type
     * @param color1     color
     * @return byte data
     */
    public static byte[] createBleBreathingEffectConfig(int effectType, Integer color1, Integer color2) {

        // Same count-then-colors scheme as createBleEffectrConfiguration but without the
        // projection and parameter bytes. The payload is effect type, count and up to two RGB
        // triples, so it is 2, 5 or 8 bytes.
        final ArrayList<Byte> dataSet = new ArrayList<>();
        dataSet.add((byte) ((byte) (effectType) & (byte) 0xFF));

        if (color1 == null && color2 == null) {
            //effectType not perform setting colors in firmware..
            int numColor = 0;
            dataSet.add((byte) numColor);
        } else if (color1 != null && color2 == null) {
            int numColor = 1;
            dataSet.add((byte) numColor);

        } else {
            int numColor = 2;
            dataSet.add((byte) numColor);
        }


        if (color1 == null) {
            color1 = Integer.valueOf(0); // if 0 ,do not set color1 flag to True
        }
        if (color1 != null && color1 != 0) {
            final int r = Color.red(color1);
            final int g = Color.green(color1);
            final int b = Color.blue(color1);
            dataSet.add((byte) ((byte) (r) & (byte) 0xFF));
            dataSet.add((byte) ((byte) (g) & (byte) 0xFF));
            dataSet.add((byte) ((byte) (b) & (byte) 0xFF));
        }
        if (color2 != null) {
            final int r = Color.red(color2);
            final int g = Color.green(color2);
            final int b = Color.blue(color2);
            dataSet.add((byte) ((byte) (r) & (byte) 0xFF));
            dataSet.add((byte) ((byte) (g) & (byte) 0xFF));
            dataSet.add((byte) ((byte) (b) & (byte) 0xFF));
        }

        return Bytes.from(dataSet).array();
    }


    /**
     * Creates the effect sequence.
     *
     * @param color Initializes the color for the effect
     * @return Command sequence
     */
    public static byte[][] createBleStaticColor(int layerIndex, int color, int speed) {

        // effect type 1
        byte[] dataBytes = createBleEffectrConfiguration(1, 0, 0x00, color, null);

        // The payload must exist first because its length goes into the header, together with
        // layerIndex and speed. With effect type 1 and one color it is 7 bytes: 01 00 00 01 and
        // the RGB. A color of exactly 0 leaves only the four fixed bytes.
        byte[] header = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) dataBytes.length, layerIndex, speed);
        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(dataBytes);
        System.out.println("");

        // The result is a pair, the header at index 0 and the payload at index 1, the shape every
        // sequence builder here returns.
        byte[][] out = new byte[][]
                {
                        header,
                        Bytes.wrap(dataBytes).array()
                };
        return out;


    }

    /**
     * Creates the effect sequence for paris kit ( chroma frame)
     *
     * @param colors colors of the rows
     * @return Command sequence
     */
    public static byte[][] createBleChromaFrameColorParis(int layerIndex, int rowIndex, int rowIndexRangeFrom, int rowIndexRangeTo, int[] colors) {

        // effect type 4
        byte[] dataBytes = createBleFrameConfigurationParis(4, 0, 0x00, rowIndexRangeFrom, rowIndexRangeTo, colors);

        // This header takes a row index where the other sequence headers take speed. The payload
        // holds effect type 4, zero options and unused bytes, the row range, and one RGB triple
        // per color.
        byte[] header = ChromaProtocolHelper.createChromaFrameParis((short) dataBytes.length, layerIndex, rowIndex);
        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(dataBytes);
        System.out.println("");

        byte[][] out = new byte[][]
                {
                        header,
                        Bytes.wrap(dataBytes).array()
                };
        return out;


    }


    /**
     * Effect type 0 with no colors makes the payload the four bytes 00 00 00 00, so the header
     * announces a length of 4.
     */
    public static byte[][] createOffEffect(int layerIndex, int speed) {

        // effect type 0
        byte[] dataBytes = createBleEffectrConfiguration(0, 0, 0x00, null, null);

        byte[] header = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) dataBytes.length, layerIndex, speed);
        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(dataBytes);
        System.out.println("");

        byte[][] out = new byte[][]
                {
                        header,
                        Bytes.wrap(dataBytes).array()
                };
        return out;


    }


    /**
     * Creates the effect sequence.
     *
     * @param left whether the wave runs left to right
     * @return Command sequence
     */
    public static byte[][] createBleWaveColor(int layerIndex, boolean left, int rate, int type, int speed) {

        // effect type 4
        byte[] dataBytes = createBleEffectrFirmwareWaveConfiguration(4, left ? 1 : 2, rate, type);

        // A true left becomes direction code 1 and false becomes 2; the payload is 04, that code,
        // rate and type, four bytes.
        byte[] header = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) dataBytes.length, layerIndex, speed);
        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(dataBytes);
        System.out.println("");

        byte[][] out = new byte[][]
                {
                        header,
                        Bytes.wrap(dataBytes).array()
                };
        return out;


    }


    /**
     * Same shape as the wave sequence but with effect type 12; true gives direction code 1, false
     * gives 2, and the four-byte payload length goes into the header with speed.
     */
    public static byte[][] createWheel(int layerIndex, boolean left, int rate, int type, int speed) {

        // effect type 12
        byte[] dataBytes = createBleEffectrFirmwareWheelConfiguration(12, left ? 1 : 2, rate, type);

        byte[] header = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) dataBytes.length, layerIndex, speed);
        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(dataBytes);
        System.out.println("");

        byte[][] out = new byte[][]
                {
                        header,
                        Bytes.wrap(dataBytes).array()
                };
        return out;


    }


    /**
     * Creates the effect sequence.
     *
     * @param color0 first color for the effect
     * @param color1 second color for the effect
     * @return Command sequence
     */
    public static byte[][] createBleBreathingColor(int layerIndex, int speed, Integer color0, Integer color1, int constant) {

        // effect type 2
        byte[] dataBytes = createBleEffectrConfiguration(2, 0, speed, color0, color1);

        // Byte 7 of the header carries constant here, not speed as in static, off, wave and wheel.
        // The payload's parameter byte carries speed.
        byte[] header = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) dataBytes.length, layerIndex, constant);
        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(dataBytes);
        System.out.println("");

        byte[][] out = new byte[][]
                {
                        header,
                        dataBytes
                };
        return out;
    }


    /**
     * Creates the effect sequence.
     *
     * @param color0 first color for the effect
     * @param color1 second color for the effect
     * @return Command sequence
     */
    public static byte[][] createStarlightColor(int layerIndex, int speed, Integer color0, Integer color1, int constant) {

        // effect type 7
        byte[] dataBytes = createBleEffectrConfiguration(7, 1, speed, color0, color1);

        // Effect type 7 with projection 1 and speed in the parameter byte. As in the breathing
        // sequence, the header's last argument is constant rather than speed.
        byte[] header = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) dataBytes.length, layerIndex, constant);
        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(dataBytes);
        System.out.println("");

        byte[][] out = new byte[][]
                {
                        header,
                        dataBytes
                };
        return out;
    }


    /**
     * Spectrum carries no colors, so its payload is 03 00, the speed code and a count of 0, four
     * bytes in all.
     */
    public static byte[][] createBleSpectrum(int layerIndex, int speed, int constant) {

        // effect type 3
        byte[] dataBytes = createBleEffectrConfiguration(3, 0, speed, null, null);


        byte[] header = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) dataBytes.length, layerIndex, constant);
        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(dataBytes);
        System.out.println("");

        byte[][] out = new byte[][]
                {
                        header,
                        dataBytes
                };
        return out;


    }

    public static byte[] createBleGetChromaEffect(int layerIndex, int constant) {

        // Reading the current effect needs only a header, with no payload.
        byte[] header = ChromaProtocolHelper.createBlueoothGetEffectHeader(layerIndex, constant);
        return header;

    }

    public static byte[] createBleGetBrightness(int layerIndex, int constant) {

        byte[] header = ChromaProtocolHelper.createBlueoothGetBrightnessHeader(layerIndex, constant);
        return header;

    }

    public static byte[][] createBleSetBrightness(int layerIndex, int brightness, int constant) {

        // Arrays.copyOf fixes the header at exactly 8 bytes, cutting a longer one and zero-padding
        // a shorter one.
        byte[] header = Arrays.copyOf(ChromaProtocolHelper.createBlueoothSetBrightness(layerIndex, brightness, constant), 8);
        // Brightness is narrowed without clamping, so 256 is sent as 0 and 300 as 44; callers keep
        // it within 0..255.
        byte[] dataBytes = new byte[]{(byte) brightness};
        return new byte[][]{header,
                dataBytes
        };

    }


    public static byte[] createBleSetTimeout(short seconds) {

        // The single seconds value fills all three timeout arguments of the helper.
        return ChromaProtocolHelper.createBlueoothSetTimeout(seconds, seconds, seconds);
    }

    /**
     * Starlight with parameter 1 and no colors: the payload is 07 01 01 00, and speed goes into
     * the header.
     */
    public static byte[][] createBleStartlight(int layerIndex, int speed) {

        // effect type 7
        byte[] dataBytes = createBleEffectrConfiguration(7, 1, 1, null, null);


        byte[] header = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) dataBytes.length, layerIndex, speed);
        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(dataBytes);
        System.out.println("");

        byte[][] out = new byte[][]
                {
                        header,
                        dataBytes
                };
        return out;


    }


    /**
     * Sets the static colors.
     */
    public static byte[] createStaticColor(boolean varstore, int color) {
        // Nine parameter bytes: storage flag, empty byte, code 1, two zero wave bytes, a count of
        // 1 and the RGB. For example, 0xFF00FF00 with varstore true gives 01 00 01 00 00 01 00 FF
        // 00.
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(3);

        byte[] data = new byte[]{
                (byte) (varstore ? 0x01 : 0x00)
                , // Storage position
                (byte) 0x00,// Empty param
                0x01,// 0x01 = static color
                0x00,//wave effect direction
                0x00,//wave effect rate
                (byte) 0x01 // Amount of colors

                // RGB Data
                , (byte) ((byte) (Color.red(color)) & (byte) 0xFF)
                , (byte) ((byte) (Color.green(color)) & (byte) 0xFF)
                , (byte) ((byte) (Color.blue(color)) & (byte) 0xFF)
        };

        Bytes dataBytes = Bytes.wrap(header).append(data, new byte[PACKET_SIZE - header.length - data.length - 2]);

        byte[] packetData = dataBytes
                .append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(dataBytes.toList())).byteValue()
                        , (byte) 0})
                .array()
                ;

        ByteArrayhelper.toString(packetData);
        return packetData;
    }


    public static byte[][] createBleSetEffectOffv3(int layerIndex, int speed) {
        // The helper builds and returns the whole sequence; nothing is added here.
        return ChromaProtocolHelper.createBluetoothOffEffectv3(layerIndex, speed);
    }


    /**
     * Create bytes for the firmware protocolv3.
     *
     * @param effect effect
     * @return byte data, or null for an unsupported effect
     */
    public static byte[][] createBluetoothFirmwareEffectDataProtocol3(Effect effect, int effectIndex, int layerIndex) {
        // Only firmware-generated effects can be encoded; any other generation type throws before
        // the colors are read.
        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE) {
            throw new RuntimeException("invalid effect. this is only for static effects");
        }
        // Stays null when the effect matches none of the classes below, which is how an
        // unsupported firmware effect is reported.
        byte[][] data = null;
        int[] colors = effect.colors;
        if (effect instanceof Offeffect) {
            // Each builder gets effectIndex as its first argument and layerIndex as its last, in
            // the speed or constant position.
            data = createOffEffect(effectIndex, layerIndex);
        } else if (effect instanceof StaticEffect) {
            // Only the first color is used; an empty colors array throws
            // ArrayIndexOutOfBoundsException.
            data = createBleStaticColor(effectIndex, colors[0], layerIndex);
        } else if (effect instanceof Wave) {
            Wave wave = (Wave) effect;

            int rate = 0;
            // Five bands, with smaller codes for higher rates: 255 or more gives 15, 191..254
            // gives 25, 128..190 gives 40, 64..127 gives 55 and below 64 gives 75. For example, a
            // rate of 200 passes the 0xBF test and becomes 25.
            int alpine = wave.getRate();
            if (alpine >= 0xFF)
                rate = 0xF;
            else if (alpine >= 0xBF)
                rate = 25;
            else if (alpine >= 0x80)
                rate = 40;
            else if (alpine >= 0x40)
                rate = 55;
            else
                rate = 75;

            // patterns 3 and 4 are swapped, others are passed through
            int type = 0;
            switch (wave.getWavePattern()) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 4;
                    break;
                case 4:
                    type = 3;
                    break;
                default:
                    type = wave.getWavePattern();
                    break;

            }

            // Left to right passes true and so becomes direction code 1 in the payload; any other
            // direction gives 2.
            data = createBleWaveColor(effectIndex, wave.getDirection() == Wave.Direction.LeftToRight, rate, type, layerIndex);
        } else if (effect instanceof Wheel) {
            Wheel wheel = (Wheel) effect;

            int rate = 0;
            // Three bands: 255 or more gives 0x1E, below 127 gives 0x2D, and 127..254 gives 0x23.
            // The wheel color option is always sent as 0.
            int alpine = wheel.getRate();
            if (alpine >= 0xFF)
                rate = 0x1E;
            else if (alpine < 0x7F)
                rate = 0x2D;

            else
                rate = 0x23;

            data = createWheel(effectIndex, wheel.getDirection() == Wheel.Direction.Clockwise, rate, 0, layerIndex);
        } else if (effect instanceof Breathing || effect instanceof Starlight) {
            // Copies at most two colors into boxed slots. Reading past the end of a shorter array
            // throws and is caught, leaving that slot null, so one color yields {c, null} and none
            // yields {null, null}. These nulls decide the color count in the payload.
            Integer[] colors2 = {null, null};
            if (colors != null) {
                for (int i = 0; i < 2; i++) {
                    try {
                        colors2[i] = colors[i];
                    } catch (Exception e) {

                    }
                }
            }

            int rate = 0;
            int alpine = 0;

            if (effect instanceof Starlight) {
                alpine = ((Starlight) effect).rate;

            } else if (effect instanceof Breathing) {

                alpine = ((Breathing) effect).rate;

            }

            rate = alpine;

            // Only the extremes are distinct: 255 maps to 1, 0 to 3 and everything between to 2, the
            // codes the adapters read back.
            switch (rate) {
                case 255:
                    rate = 1;
                    break;
                case 0:
                    rate = 3;
                    break;
                default:
                    rate = 2;
                    break;
            }


            // Both effects share the mapped rate and colors and differ only in the builder: type 7
            // with projection 1 for starlight, or type 2 with projection 0 for breathing.
            if (effect instanceof Starlight)
                data = createStarlightColor(effectIndex, rate, colors2[0], colors2[1], layerIndex);
            else
                data = createBleBreathingColor(effectIndex, rate, colors2[0], colors2[1], layerIndex);
        } else if (effect instanceof Spectrum) {
            Spectrum spectrum = (Spectrum) effect;
            // The field replaces the 127 start value and is then reduced to 1 for 255, 3 for 0 and
            // 2 otherwise, the same mapping breathing and starlight use.
            int rate = 127;

            try {
                rate = spectrum.rate;
            } catch (Exception e) {

            }

            switch (rate) {
                case 255:
                    rate = 1;
                    break;
                case 0:
                    rate = 3;
                    break;
                default:
                    rate = 2;
                    break;
            }
            data = createBleSpectrum(effectIndex, rate, layerIndex);


        }

        return data;
    }

    /**
     * Picks one of the 90-byte packet builders by effect class, always with the storage flag set,
     * and reads getAdjustedColors rather than the raw colors field. It throws for non-firmware
     * effects, missing colors, and any class other than breathing, wave, static or spectrum.
     * Breathing is tested first, so an effect matching several classes takes the earliest branch.
     */
    public static byte[] createFirmwareEffectData(Effect effect) {
        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE) {
            throw new RuntimeException("invalid effect. this is only for static effects");
        }
        byte[] data = null;
        int[] colors = effect.getAdjustedColors();

        if (effect instanceof Breathing) {
            if (colors.length == 0) {
                throw new RuntimeException("Color required");
            }
            Integer color0 = colors[0];
            Integer color1 = null;
            // A missing second color throws, is caught, and is left null, which produces a
            // single-color breathing packet.
            try {
                color1 = colors[1];
            } catch (Exception e) {

            }
            data = staticBreathing(true, color0, color1);
        } else if (effect instanceof Wave) {
            Wave wave = (Wave) effect;
            // Direction becomes 1 for left to right and 2 otherwise, and the rate goes through
            // unmapped, unlike the banded codes of the Bluetooth path.
            data = staticWave(true, wave.getDirection() == Wave.Direction.LeftToRight ? 1 : 2, wave.getRate());
        } else if (effect instanceof StaticEffect) {
            if (colors.length == 0) {
                throw new RuntimeException("Color required");
            }

            data = createStaticColor(true, colors[0]);
        } else if (effect instanceof Spectrum) {
            data = staticSpectrumCyle(true);
        } else {
            throw new RuntimeException("Not supported effect.come on............");
        }

        return data;
    }


}
