/*
 * Builds the byte arrays sent over Bluetooth to set, switch or query lighting effects, brightness
 * and timeouts on a device. It produces two shapes of command. One is a fixed 90-byte packet: a
 * header from ChromaProtocolHelper, an argument that starts with a persistence flag, zero padding,
 * a checksum byte and a closing zero. The other is a short command: an opcode byte, a zero byte, a
 * byte counting the bytes that follow, then the data. The Effect-based entry points first require
 * a firmware-generated effect, then pick a builder by the effect's runtime type, and return null
 * for types they do not encode. Instances hold no state, and getIstance hands out one shared
 * object.
 */
package com.daltanor.chromaconfigurator.model;

import android.graphics.Color;

import at.favre.lib.bytes.Bytes;

import com.daltanor.chromaconfigurator.model.effects.AudioReactiveFirmware;
import com.daltanor.chromaconfigurator.model.effects.Breathing;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.Spectrum;
import com.daltanor.chromaconfigurator.model.effects.Starlight;
import com.daltanor.chromaconfigurator.model.effects.StaticEffect;
import com.daltanor.chromaconfigurator.model.effects.Wave;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;

import java.util.ArrayList;

public class ChromaBLEV2FirmwareEffectFactory {


    /**
     * Total length of every padded packet. Header, argument and padding fill the first 88 bytes,
     * then the checksum and a trailing zero make 90. Header plus argument must stay within 88
     * bytes, or the padding array size goes negative and construction throws.
     */
    final static int PACKET_SIZE = 90;

    /**
     * Created lazily by getIstance and reused on every later call.
     */
    private static ChromaBLEV2FirmwareEffectFactory sInstance;

    public static ChromaBLEV2FirmwareEffectFactory getIstance() {
        if (sInstance == null)
            sInstance = new ChromaBLEV2FirmwareEffectFactory();
        return sInstance;
    }

    /**
     * Returns the red, green and blue channels as three bytes and drops alpha. For example,
     * 0xFF336699 gives {0x33, 0x66, 0x99}. Channels above 127 become negative Java bytes but keep
     * the same bit pattern.
     */
    public static byte[] extracRGB(int color) {

        return new byte[]{(byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)};
    }

    public byte[] offLights() {

        // The padded packet carries no argument, so the 88 leading bytes are the header followed
        // by zeros.
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(3);

        Bytes header_bytes = Bytes.wrap(header);
        Bytes crc = header_bytes.append(new byte[PACKET_SIZE - header.length - 2]);
        // The checksum is computed over the 88 bytes built so far, narrowed to a byte and followed
        // by a 0.
        Bytes final_payload = crc.append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(crc.toList())).byteValue(), 0});
        final byte[] payload = final_payload.array();
        ByteArrayhelper.toString(payload);
        return payload;
    }

    public byte[] staticSpectrumCyle(boolean persistant) {
        // The third byte, 0x03, is the same sub-effect number that
        // createBluetoothFirmwareEffectSwitchDataNoa uses for spectrum.
        byte[] argument = new byte[]{(byte) (persistant ? 1 : 0), 0, 0x03};

        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);

        Bytes header_bytes = Bytes.wrap(header);
        Bytes crc = header_bytes.append(argument, new byte[PACKET_SIZE - header.length - argument.length - 2]);
        Bytes final_payload = crc.append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(crc.toList())).byteValue(), 0});
        final byte[] payload = final_payload.array();
        ByteArrayhelper.toString(payload);
        return payload;
    }

    public byte[] staticWave(boolean persistant, int direction, int rate) {
        // The direction and rate are narrowed to single bytes, so callers must keep them within 0
        // to 255.
        byte[] argument = new byte[]{(byte) (persistant ? 1 : 0), 0, 0x04, (byte) direction, (byte) rate}; //last one is the rate

        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);

        Bytes header_bytes = Bytes.wrap(header);
        Bytes crc = header_bytes.append(argument, new byte[PACKET_SIZE - header.length - argument.length - 2]);
        Bytes final_payload = crc.append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(crc.toList())).byteValue(), 0});
        final byte[] payload = final_payload.array();
        ByteArrayhelper.toString(payload);
        return payload;
    }

    public byte[] staticBreathing(boolean persistant, Integer color1, Integer color2) {
        // The sixth byte counts the colours that follow. With no colours the argument stops after
        // the sub-effect byte 0x02.
        byte[] argument;
        if (color1 == null && color2 == null) {
            argument = new byte[]{(byte) (persistant ? 1 : 0), 0, 0x02};
        } else if (color1 != null && color2 == null) {
            argument = new byte[]{(byte) (persistant ? 1 : 0), 0, 0x02, 0, 0, 0x01, (byte) Color.red(color1), (byte) Color.green(color1), (byte) Color.blue(color1)};
        } else if (color1 != null && color2 != null) {
            argument = new byte[]{(byte) (persistant ? 1 : 0), 0, 0x02, 0, 0, 0x02, (byte) Color.red(color1), (byte) Color.green(color1), (byte) Color.blue(color1), (byte) Color.red(color2), (byte) Color.green(color2), (byte) Color.blue(color2)};
        } else {
            // Reached only when color1 is null and color2 is not, so color2 is sent as the single
            // colour with a count of 1.
            argument = new byte[]{(byte) (persistant ? 1 : 0), 0, 0x02, 0, 0, 0x01, (byte) Color.red(color2), (byte) Color.green(color2), (byte) Color.blue(color2)};
        }

        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);

        Bytes header_bytes = Bytes.wrap(header);
        Bytes crc = header_bytes.append(argument, new byte[PACKET_SIZE - header.length - argument.length - 2]);
        Bytes final_payload = crc.append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(crc.toList())).byteValue(), 0});
        final byte[] payload = final_payload.array();
        ByteArrayhelper.toString(payload);
        return payload;
    }

    public byte[] createBrightnessComand(int brightnness, boolean persistance) {

        // Clamps the level to one unsigned byte, for example 300 becomes 255 and -5 becomes 0, so
        // the cast below does not wrap.
        if (brightnness > 255) {
            brightnness = 255;
        }

        if (brightnness < 0) {
            brightnness = 0;
        }

        byte[] argument = new byte[]{(byte) (persistance ? 1 : 0), 0, (byte) brightnness};

        byte[] header = ChromaProtocolHelper.createBrightnessHeader(3);

        Bytes header_bytes = Bytes.wrap(header);
        Bytes crc = header_bytes.append(argument, new byte[PACKET_SIZE - header.length - argument.length - 2]);
        Bytes final_payload = crc.append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(crc.toList())).byteValue(), 0});
        final byte[] payload = final_payload.array();
        ByteArrayhelper.toString(payload);
        return payload;
    }


    /**
     * Returns exactly 10 bytes: command, super effect, sub effect, colour count, then two RGB
     * triples. A colour that is not used is written as three zeros.
     */
    public byte[] createBleEffectrConfiguration(int command, int superEffect, int subEffect, Integer color1, Integer color2) {

        ArrayList<Byte> dataToSend = new ArrayList<>();
        // Only the low 8 bits of command are kept.
        dataToSend.add((byte) (((byte) command) & 0xFF));
        dataToSend.add((byte) superEffect);//Main Effect Number (breathing,spectrum cycle, wave etc)
        dataToSend.add((byte) subEffect);//Sub Effect Number

        Integer color1Value = (Integer) null;
        Integer color2Value = (Integer) null;

        // Add colours
        if (color1 == null && color2 == null) {
            dataToSend.add((byte) 0x00); // no colour
        } else if (color1 != null && color2 == null) {
            dataToSend.add((byte) 0x01); 	// one colour
            color1Value = color1;
        } else {
            dataToSend.add((byte) 0x02); 	// two colours
            color1Value = color1;
            color2Value = color2;
        }

        if (color1Value == null) {
            color1Value = 0;
        }
        if (color2Value == null) {
            color2Value = 0;
        }

        // Colours for the effect
        int red = (((int) color1Value) >> 0x10) & 0xFF;
        int green = (((int) color1Value) >> 0x8) & 0xFF;
        int blue = ((int) color1Value) & 0xFF;

        dataToSend.add((byte) (((byte) red) & 0xFF));
        dataToSend.add((byte) (((byte) green) & 0xFF));
        dataToSend.add((byte) (((byte) blue) & 0xFF));

        red = (((int) color2Value) >> 0x10) & 0xFF;
        green = (((int) color2Value) >> 0x8) & 0xFF;
        blue = ((int) color2Value) & 0xFF;

        dataToSend.add((byte) (((byte) red) & 0xFF));
        dataToSend.add((byte) (((byte) green) & 0xFF));
        dataToSend.add((byte) (((byte) blue) & 0xFF));

        return Bytes.from(dataToSend).array();
    }

    public byte[] createHeaderStaticEffect() {
        // The third byte, 3, matches the three RGB bytes that createBleStaticColor appends.
        return new byte[]{(byte) 0xc3, (byte) 0x00, (byte) 0x03};
    }

    //This is the set Static colour
    public byte[] createBleStaticColor(int deviceNumber, int color) {

        byte[] stuff = extracRGB(color);

        byte[] header = createHeaderStaticEffect();

        // The result is always 6 bytes: C3 00 03 followed by the RGB triple.
        byte[] final_bytes = Bytes.wrap(header).append(stuff).array();
        return final_bytes;

    }

    public byte[] createBleWaveColor(int deviceNumber, boolean leftTOright, int speed) {
        // Values for leftTOright: true=1, false=2
        byte[] stuff = createBleEffectrConfiguration(0x04, leftTOright ? 1 : 2, 0x01, null, null);

        // The header takes the 10-byte body length, and speed is passed as its third argument.
        byte[] header = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) stuff.length, deviceNumber, speed);

        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(stuff);
        System.out.println();

        return Bytes.wrap(header).append(stuff).array();

    }

    /**
     * The third header byte equals the number of RGB bytes that follow: 0, 3 or 6.
     */
    public byte[] createBleBreathingColor(int deviceNumber, Integer color1, Integer color2) {

        if (color1 == null && color2 == null) {

            return Bytes.wrap(createHeaderStaticBreathingEffect(0)).array();

        } else {


            // color1 is unboxed here, so it must be non-null whenever color2 is set.
            Bytes breathingStuff = Bytes.wrap(extracRGB(color1));


            if (color2 != null) {
                breathingStuff = breathingStuff.append(extracRGB(color2));
            }

            byte[] stuff = breathingStuff.array();

            return Bytes.wrap(createHeaderStaticBreathingEffect(color2 != null ? 6 : 3)).append(stuff).array();
        }
    }

    /**
     * Unlike createBleBreathingColor, the third byte also counts the trailing 0x02 byte. It is 1
     * with no colours, 4 with one colour and 7 with two (1 + 6).
     */
    public byte[] createBleBreathingColorv2(int deviceNumber, Integer color1, Integer color2) {

        if (color1 == null && color2 == null) {

            return Bytes.wrap(createHeaderStaticBreathingEffectv2(0x01)).array();

        } else {


            Bytes breathingStuff = Bytes.wrap(extracRGB(color1));


            if (color2 != null) {
                breathingStuff = breathingStuff.append(extracRGB(color2));
            }

            byte[] stuff = breathingStuff.array();

            return Bytes.wrap(createHeaderStaticBreathingEffectv2(color2 != null ? 7 : 4)).append(stuff).array();
        }
    }


    //Spectrum is effect 0x01
    public byte[] createBleSpectrum(int deviceNumber) {

        //0x01 0x01 is supereffect 01 spectrum and sub effect 01 full spectrum
        byte[] stuffBytes = new byte[]{(byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x01};

        // Fixed 4-byte select command that takes no colour data.
        return stuffBytes;
    }


    /**
     * Sends at most seven colours. For example, nine colours become seven triples with a length
     * byte of 21, 24 bytes in all. An empty array yields only C5 00 00.
     */
    public byte[] creatAudioReactive(int[] colors) {
        int size = Math.min(colors.length, 7);

        Bytes breathingWrapper = Bytes.wrap(Bytes.wrap(new byte[]{(byte) 0xC5, (byte) 0x00, (byte) (size * 3)}));

        for (int i = 0; i < size; i++)
            breathingWrapper = breathingWrapper.append(extracRGB(colors[i]));

        byte[] stuff = breathingWrapper.array();

        return stuff;
    }

    public byte[] createAudioReactivev3(int[] colors) {
        int size = Math.min(colors.length, 7);

        // The length byte adds 1 for the 0x04 byte. For example, two colours give 2*3+1 = 7, and
        // the result is 10 bytes.
        Bytes breathingWrapper = Bytes.wrap(Bytes.wrap(new byte[]{(byte) 0xC0, (byte) 0x00, (byte) (size * 3 + 1), (byte) 0x04}));

        for (int i = 0; i < size; i++)
            breathingWrapper = breathingWrapper.append(extracRGB(colors[i]));

        byte[] stuff = breathingWrapper.array();

        return stuff;
    }


    public byte[] createGetCurrentEffectCommand() {
        // Query form of the short command: opcode, zero, and a length of 0 because there is no
        // data.
        byte[] stuffBytes = new byte[]{(byte) 0x40, (byte) 0x00, (byte) 0x00};


        return stuffBytes;
    }

    public byte[] createGetBreathingEffectCommand() {

        byte[] stuffBytes = new byte[]{(byte) 0x42, (byte) 0x00, (byte) 0x00};


        return stuffBytes;
    }

    public byte[] createGetStaticColor() {

        byte[] stuffBytes = new byte[]{(byte) 0x43, (byte) 0x00, (byte) 0x00};


        return stuffBytes;
    }

    public byte[] createGetAudioMeterColor() {

        byte[] stuffBytes = new byte[]{(byte) 0x45, (byte) 0x00, (byte) 0x00};


        return stuffBytes;
    }

    /**
     * Each of these one-line builders passes its arguments unchanged to ChromaProtocolHelper and
     * returns that helper's bytes.
     */
    public byte[] createBleGetChromaEffect(int type, int subeffect) {

        return ChromaProtocolHelper.createBlueoothGetEffectHeader(type, subeffect);
    }

    public byte[] createBleGetBrightness(int type, int subeffect) {

        return ChromaProtocolHelper.createBlueoothGetBrightnessHeader(type, subeffect);
    }

    public byte[] createBleSetBrightness(int type, int subeffect, int value) {

        return ChromaProtocolHelper.createBlueoothSetBrightness(type, subeffect, value);
    }

    public byte[] createBleSetEffectOff(int type, int subeffect) {

        return ChromaProtocolHelper.createBluetoothOffEffect(type, subeffect);
    }

    public byte[] createBleSetTimeout(short timeOut) {

        // The one timeout value fills all three timeout parameters of the helper.
        return ChromaProtocolHelper.createBlueoothSetTimeout(timeOut, timeOut, timeOut);
    }

    public byte[] createBleStartlight(int deviceNumber, int color) {

        // deviceNumber fills the sub-effect slot, and no colours are sent, so the body is 10
        // bytes.
        byte[] stuff = createBleEffectrConfiguration(0x07, 0x01, deviceNumber, null, null);

        // color is passed in the third header argument, the position where createBleWaveColor
        // passes speed.
        byte[] header = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) stuff.length, deviceNumber, color);

        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(stuff);
        System.out.println();

        return Bytes.wrap(header).append(stuff).array();

    }

    public byte[] createStaticColor(boolean persistant, int color) {

        // The 0x01 after the two zeros sits where staticBreathing puts its colour count, and one
        // RGB triple follows it.
        byte[] static_color = new byte[]{
                (byte) (persistant ? 1 : 0), 0, 0x01,
                0x0, 0x0, 0x01, // I don't know what does that field mean
                (byte) (((byte) (Color.red(color))) & 0xFF), (byte) (((byte) (Color.green(color))) & 0xFF), (byte) (((byte) (Color.blue(color))) & 0xFF) // rgb
        };
        byte[] header = ChromaProtocolHelper.createStaticEffectHeader(3);

        Bytes header_bytes = Bytes.wrap(header);

        Bytes crc = header_bytes.append(static_color, new byte[PACKET_SIZE - header.length - static_color.length - 2]);
        Bytes final_payload = crc.append(new byte[]{ByteArrayhelper.getCheckSum(new ArrayList<>(crc.toList())).byteValue(), 0});
        final byte[] payload = final_payload.array();

        ByteArrayhelper.toString(payload);

        return payload;
    }

    public byte[] createFramesFrameFromColor(int[] colors) {

        // Unlike the audio builders, this takes every colour with no cap. Above 85 colours the
        // length byte wraps: 86 colours give 258, which is stored as 0x02.
        Bytes frame_action_winton = Bytes.wrap(Bytes.wrap(new byte[]{(byte) 0xC4, 0, (byte) (colors.length * 3)}));

        for (int i = 0; i < colors.length; i++)
            frame_action_winton = frame_action_winton.append(extracRGB(colors[i]));


        return frame_action_winton.array();
    }

    public byte[] createOffEffectData() {

        // Same select form as the switch builders below, with sub-effect byte 0x00.
        return Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x00).array();
    }

    public byte[] createGetCurrentBrightness() {
        return new byte[]{0x41, 0x00, 0x00};
    }

    public byte[] createBluetoothFirmwareEffectData(Effect effect) {

        // Every Effect-based builder in this class starts with this check. Effects of any other
        // generation type raise an exception instead of returning null.
        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE)
            throw new RuntimeException("invalid effect. this is only for static effects");

        int[] colors = effect.getColors();
        int[] intensities = effect.intensities;

        byte[] firmawreEffect = null;

        if (effect instanceof StaticEffect) {
            // Only the first colour is used, so a static effect must have at least one.
            firmawreEffect = createBleStaticColor(effect.profileTarget, colors[0]);

        } else if (effect instanceof Wave) {
            //Need to add Rate("speed")
            firmawreEffect = null;
        } //Starlight(no values)
        else if (effect instanceof Starlight) {
            // Wave and Starlight set the result to null, so the caller receives null for them.
            firmawreEffect = null;
        } else if (effect instanceof Breathing) {
            Integer[] mappedColors = {null, null};

            // More than two colours, or none, falls back to breathing with no colours (a 3-byte
            // command).
            if ((effect.colors.length > 2) || effect.colors == null || effect.colors.length == 0) {
                firmawreEffect = createBleBreathingColor(effect.profileTarget, null, null);
            } else {

                // Colours with no intensity are mapped to black
                if (colors != null) {
                    // Each slot is filled independently. An exception such as a missing second
                    // colour or second intensity is swallowed and leaves that slot null. For
                    // example, one colour with intensity 3 maps to {colour, null}.
                    for (int i = 0; i < 2; i++) {
                        try {
                            if (intensities[i] > 0)
                                mappedColors[i] = colors[i];
                            else
                                mappedColors[i] = Color.BLACK;
                        } catch (Exception e) {
                        }
                    }
                }
                // If either colour is missing, black or 0, send just one colour.

                boolean jiten1 = (mappedColors[0] == null) || (mappedColors[0] == Color.BLACK) || (mappedColors[0] == 0) || (mappedColors[1] == null) || (mappedColors[1] == Color.BLACK) || (mappedColors[1] == 0);

                if (!jiten1) {
                    firmawreEffect = createBleBreathingColor(effect.profileTarget, mappedColors[0], mappedColors[1]);
                } else {
                    // Sends whichever slot is usable, preferring the first. For example, colours
                    // {red, blue} with intensities {0, 5} map to {BLACK, blue}, so blue goes out
                    // alone. If both slots are unusable, the value passed may be null, which leads
                    // to the no-colour command.
                    firmawreEffect = createBleBreathingColor(effect.profileTarget, ((mappedColors[0] == null) || (mappedColors[0] == Color.BLACK) || (mappedColors[0] == 0)) ? mappedColors[1] : mappedColors[0], null);
                }
            }

        } // Spectrum Cycling(no values)
        else if (effect instanceof Spectrum) {
            firmawreEffect = createBleSpectrum(effect.profileTarget);
        } else if (effect instanceof AudioReactiveFirmware) {
            // Reads the colors field directly and caps it at seven colours in creatAudioReactive.
            firmawreEffect = creatAudioReactive(effect.colors);
        } else {
            return null;
        }


        return firmawreEffect;
    }

    public byte[] createBluetoothFirmwareEffectSwitchData(Effect effect) {


        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE)
            throw new RuntimeException("invalid effect. this is only for static effects");

        effect.getColors();

        Bytes win_effect_bytes;

        // Emits only a 4-byte select command with no colour data. Wave, Starlight and any other
        // type give null.
        if (effect instanceof StaticEffect)
            win_effect_bytes = Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x03);//Static is 03
        else if (effect instanceof Wave)
            return null;
        else if (effect instanceof Starlight)
            return null;
        else if (effect instanceof Breathing)
            win_effect_bytes = Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x02);//Breathing is 02
        else if (effect instanceof Spectrum)
            win_effect_bytes = Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x01);// spectrum is 01
        else if (effect instanceof AudioReactiveFirmware)
            win_effect_bytes = Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x04);// audio sensitive is 04
        else
            return null;


        return win_effect_bytes.array();
    }


    public byte[] createBluetoothFirmwareEffectSwitchDataNoa(Effect effect) {


        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE)
            throw new RuntimeException("invalid effect. this is only for static effects");

        // Colours come from getAdjustedColors, while the breathing branch below picks its case
        // from the length of the colors field.
        int[] colors = effect.getAdjustedColors();
        int leftOver = 0;

        Bytes win_effect_bytes = Bytes.wrap(new byte[0]);

        //HEADER: C0 00 Length Sub-Effect PARAMETERS
        //Static Effects:
        //C0 00 04 01 ColorRGB

        //Breathing effect
        // C0 00 04 02 ColorRGB
        // C0 00 07 02 ColorRGB ColorRGB
        // C0 00 01 02

        //Spectrum
        //C0 00 01 03

        //Wave
        //C0 00 02 04 Direction


        if (effect instanceof StaticEffect) {
            win_effect_bytes = Bytes.wrap(new byte[]{(byte) 0xc0, (byte) 0x00, (byte) 0x04, (byte) 0x01});

            byte[] colorPart = extracRGB(colors[0]);

            win_effect_bytes = win_effect_bytes.append(colorPart);

        } // Wave direction ltr or rtl
        else if (effect instanceof Wave) {
            win_effect_bytes = Bytes.wrap(new byte[]{(byte) 0xc0, (byte) 0x00, (byte) 0x02, (byte) 0x04});

            // LeftToRight is encoded as 1, and every other direction as 2.
            leftOver = (((Wave) effect).getDirection() == Wave.Direction.LeftToRight) ? 1 : 2;

            win_effect_bytes = win_effect_bytes.append(new byte[]{(byte) leftOver});

        } //Starlight(no values)
        else if (effect instanceof Starlight) {
            return null;
        } // Breathing (no colour, one colour or two colours)
        else if (effect instanceof Breathing) {
            // Zero, one or two colours give 4, 7 or 10 bytes. Three or more give null, because
            // this format has no case for them.
            if (effect.colors.length == 0) {
                win_effect_bytes = Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x02);
            } else
            if (effect.colors.length == 1) {
                win_effect_bytes = Bytes.wrap(new byte[]{(byte) 0xc0, (byte) 0x00, (byte) 0x04, (byte) 0x02});
                byte[] colorPart = extracRGB(colors[0]);
                win_effect_bytes = win_effect_bytes.append(colorPart);
            } else if (effect.colors.length == 2) {
                win_effect_bytes = Bytes.wrap(new byte[]{(byte) 0xc0, (byte) 0x00, (byte) 0x07, (byte) 0x02});
                byte[] colorPart = extracRGB(colors[0]);
                win_effect_bytes = win_effect_bytes.append(colorPart);
                colorPart = extracRGB(colors[1]);
                win_effect_bytes = win_effect_bytes.append(colorPart);

            } else {
                return null;
            }

        } // Spectrum Cycling(no values)
        else if (effect instanceof Spectrum) {
            win_effect_bytes = Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x03);


        } else return null;

        return win_effect_bytes.array();
    }

    public byte[] createBluetoothFirmwareEffectSwitchDataHammerHead(Effect effect) {


        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE)
            throw new RuntimeException("invalid effect. this is only for static effects");

        int[] colors = effect.getColors();

        byte[] win_effect_bytes = null;


        if (effect instanceof StaticEffect) {
            byte[] colorPart = extracRGB(colors[0]);

            // The sub-effect byte for static here is 0x03, unlike the 0x01 used by
            // createBluetoothFirmwareEffectSwitchDataNoa.
            win_effect_bytes = Bytes.wrap(new byte[]{(byte) 0xc0, (byte) 0x00, (byte) 0x04, (byte) 0x03}).append(colorPart).array();

        } else if (effect instanceof Breathing) {
            int[] intensities = effect.intensities;
            Integer[] mappedColors = new Integer[]{null, null};


            // Uses the same colour-to-intensity mapping and one-colour fallback as
            // createBluetoothFirmwareEffectData, but builds through the v2 header.
            if ((effect.colors.length > 2) || effect.colors.length == 0) {
                win_effect_bytes = createBleBreathingColorv2(effect.profileTarget, null, null);
            } else {

                // Colours with no intensity are mapped to black
                if (colors != null) {
                    for (int i = 0; i < 2; i++) {
                        try {
                            if (intensities[i] > 0)
                                mappedColors[i] = colors[i];
                            else
                                mappedColors[i] = Color.BLACK;
                        } catch (Exception e) {
                        }
                    }
                }

                // If either colour is missing, black or 0, send just one colour.
                boolean jiten1 = (mappedColors[0] == null) || (mappedColors[0] == Color.BLACK) || (mappedColors[0] == 0) || (mappedColors[1] == null) || (mappedColors[1] == Color.BLACK) || (mappedColors[1] == 0);

                if (!jiten1) {
                    win_effect_bytes = createBleBreathingColorv2(effect.profileTarget, mappedColors[0], mappedColors[1]);
                } else {
                    win_effect_bytes = createBleBreathingColorv2(effect.profileTarget, ((mappedColors[0] == null) || (mappedColors[0] == Color.BLACK) || (mappedColors[0] == 0)) ? mappedColors[1] : mappedColors[0], null);
                }
            }

        } // Spectrum Cycling(no values)
        else if (effect instanceof Spectrum) {
            win_effect_bytes = new byte[]{(byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x01};
        } else if (effect instanceof AudioReactiveFirmware) {
            // Caps the colours at seven. Wave, Starlight and other types fall through to null.
            win_effect_bytes = createAudioReactivev3(colors);
        } else return null;


        return win_effect_bytes;
    }


    /**
     * For each effect type, produces the same 4-byte select commands as
     * createBluetoothFirmwareEffectSwitchData.
     */
    public byte[] createBluetoothFirmwareEffectSwitchDataA(Effect effect) {

        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE)
            throw new RuntimeException("invalid effect. this is only for static effects");

        effect.getColors();

        Bytes win_effect_bytes;

        if (effect instanceof StaticEffect)
            win_effect_bytes = Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x03);//Static is 03
        else if (effect instanceof Wave)
            return null;
        else if (effect instanceof Starlight)
            return null;
        else if (effect instanceof Breathing)
            win_effect_bytes = Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x02);//Breathing is 02
        else if (effect instanceof Spectrum)
            win_effect_bytes = Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x01);// spectrum is 01
        else if (effect instanceof AudioReactiveFirmware)
            win_effect_bytes = Bytes.from((byte) 0xc0, (byte) 0x00, (byte) 0x01, (byte) 0x04);// audio sensitive is 04
        else
            return null;


        return win_effect_bytes.array();
    }

    /**
     * Builds the full 90-byte packets, always with the persistence flag set. Unsupported types
     * throw instead of returning null.
     */
    public byte[] createFirmwareEffectData(Effect effect) {


        if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE)
            throw new RuntimeException("invalid effect. this is only for static effects");


        int[] colors = effect.getAdjustedColors();

        if (effect instanceof Breathing) {
            if (colors.length == 0) throw new RuntimeException("Color required");

            Integer color1 = colors[0], color2 = null;

            // A one-colour array throws an index exception here, which is caught, so color2 stays
            // null and single-colour breathing is sent.
            try {
                color2 = colors[1];
            } catch (Exception ex) {
            }

            return staticBreathing(true, color1, color2);
        } else if (effect instanceof Wave) {
            Wave wave = (Wave) effect;

            // Maps LeftToRight to 1 and any other direction to 2, the same as the short Wave
            // command.
            return staticWave(true, wave.getDirection() == Wave.Direction.LeftToRight ? 1 : 2, wave.getRate());
        } else if (effect instanceof StaticEffect) {
            if (colors.length == 0) throw new RuntimeException("Color required");

            return createStaticColor(true, colors[0]);
        } else if (effect instanceof Spectrum) {
            return staticSpectrumCyle(true);
        }

        throw new RuntimeException("Not supported effect.come on............");
    }

    public byte[] createHeaderStaticBreathingEffect(int subEffect) {
        // subEffect fills the length slot, so callers pass the number of RGB bytes that follow: 0,
        // 3 or 6.
        return new byte[]{(byte) 0xc2, (byte) 0x00, (byte) subEffect};
    }

    public byte[] createHeaderStaticBreathingEffectv2(int subEffect) {
        return new byte[]{(byte) 0xc0, (byte) 0x00, (byte) subEffect, (byte) 0x02};
    }

    /**
     * value is not clamped, unlike in createBrightnessComand. Only its low byte is kept, so 256 is
     * sent as 0.
     */
    public byte[] createSetCurrentBrightness(int value) {
        //    [0xc1, 0x00, 0x01, value]
        return new byte[]{(byte) 0xc1, (byte) 0x00, (byte) 0x01, (byte) value};
    }
}
