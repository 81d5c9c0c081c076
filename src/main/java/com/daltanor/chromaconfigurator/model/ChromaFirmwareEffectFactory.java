/*
 * Builds the byte commands that tell a lighting device to run one of its built-in effects or
 * change its brightness, in two formats. The wired format puts a ChromaProtocolHelper header and
 * effect bytes first, pads them with zeros to 90 bytes, and ends with a checksum byte and a zero.
 * The Bluetooth format puts a set-effect header in front of a 10-byte parameter block from
 * createBleEffectrConfiguration. createFirmwareEffectData and createBluetoothFirmwareEffectData
 * choose a builder from the Effect subclass. Both reject any effect whose generation type is not
 * FIRMWARE. All methods are static and keep no state between calls.
 */
package com.daltanor.chromaconfigurator.model;

import android.graphics.Color;

import at.favre.lib.bytes.Bytes;

import com.daltanor.chromaconfigurator.model.effects.Breathing;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.Spectrum;
import com.daltanor.chromaconfigurator.model.effects.Starlight;
import com.daltanor.chromaconfigurator.model.effects.StaticEffect;
import com.daltanor.chromaconfigurator.model.effects.Wave;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;

import java.util.ArrayList;

public class ChromaFirmwareEffectFactory {
  /**
   * Total length of every wired packet. The padding is PACKET_SIZE minus the header, the effect
   * bytes and the two trailing bytes, so the checksum always lands at index 88 and the trailing
   * zero at index 89. The header and effect bytes together must fit in 88 bytes, or the padding
   * size goes negative and new byte[] throws NegativeArraySizeException.
   */
  final static int PACKET_SIZE = 90;

  /**
   * Sends a header built with argument 3 and no effect bytes at all, so everything after the
   * header up to the checksum is zero padding.
   */
  public static byte[] offLights() {
    byte[] header = ChromaProtocolHelper.createStaticEffectHeader(3);

    Bytes payload = Bytes.wrap(header);

    byte padding[] = new byte[PACKET_SIZE - header.length - 2];
    payload = payload.append(padding);
    // The checksum covers the header, the data and the padding. It is taken before the checksum
    // byte and trailing zero are appended, so those two bytes are not part of it, and byteValue
    // keeps only its low 8 bits.
    byte checSum = ByteArrayhelper.getCheckSum(new ArrayList<>(payload.toList())).byteValue();
    payload = payload.append(new byte[]{checSum, 0});

    byte[] result = payload.array();

    ByteArrayhelper.toString(result);
    return result;
  }

  /**
   * The effect bytes are the store flag, a zero LED byte and mode 3, which gives a padding length
   * of 90 - header.length - 3 - 2.
   */
  public static byte[] staticSpectrumCyle(boolean store) {
    byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);

    byte[] specteumBytes = new byte[]{(byte) (store ? 0x01 : 0x00), //store flag
        0x00,  //led value
        0x03, //mode. 0x03 spectrum
    };
    Bytes payload = Bytes.wrap(header).append(specteumBytes);

    byte padding[] = new byte[PACKET_SIZE - header.length - specteumBytes.length - 2];
    payload = payload.append(padding);
    byte checSum = ByteArrayhelper.getCheckSum(new ArrayList<>(payload.toList())).byteValue();
    payload = payload.append(new byte[]{checSum, 0});

    byte[] result = payload.array();

    ByteArrayhelper.toString(result);
    return result;
  }

  /**
   * direction and rate are cast straight to byte, so only their low 8 bits are sent.
   * createFirmwareEffectData passes 1 for left-to-right and 2 for any other direction.
   */
  public static byte[] staticWave(boolean store, int direction, int rate) {
    byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);

    byte[] staticWaveBytes = new byte[]{(byte) (store ? 0x01 : 0x00), //store flag
        0x00,  //led value
        0x04, //mode. 0x04 wave

        (byte) direction, // direction
        (byte) rate, //rate
    };

    Bytes payload = Bytes.wrap(header).append(staticWaveBytes);

    byte padding[] = new byte[PACKET_SIZE - header.length - staticWaveBytes.length - 2];
    payload = payload.append(padding);
    byte checSum = ByteArrayhelper.getCheckSum(new ArrayList<>(payload.toList())).byteValue();
    payload = payload.append(new byte[]{checSum, 0});

    byte[] result = payload.array();

    ByteArrayhelper.toString(result);
    return result;
  }

  /**
   * The effect bytes depend on which colors are null. With neither color, only the three bytes for
   * flag, LED and mode are sent. Otherwise two zero bytes follow, then a color count and that many
   * RGB triples. If only color2 is given, it is sent as the single color with count 1.
   */
  public static byte[] staticBreathing(boolean store, Integer color1, Integer color2) {
    byte[] header = ChromaProtocolHelper.createStaticEffectHeader(6);
    byte[] staticBreathBytes;
    if (color1 == null && color2 == null) {
      staticBreathBytes = new byte[]{(byte) (store ? 0x01 : 0x00), //store flag
          0x00,  //led value
          0x02, //mode. 0x02 breathing
      };
    } else if (color1 != null && color2 == null) {
      staticBreathBytes = new byte[]{(byte) (store ? 0x01 : 0x00), //store flag
          0x00,  //led value
          0x02, //mode. 0x02 breathing
          0x00,
          0x00,
          0x01,
          (byte) Color.red(color1),
          (byte) Color.green(color1),
          (byte) Color.blue(color1),
      };
    } else if (color1 != null && color2 != null) {
      staticBreathBytes = new byte[]{(byte) (store ? 0x01 : 0x00), //store flag
          0x00,  //led value
          0x02, //mode. 0x02 breathing
          0x00,
          0x00,
          0x02,
          (byte) Color.red(color1),
          (byte) Color.green(color1),
          (byte) Color.blue(color1),
          (byte) Color.red(color2),
          (byte) Color.green(color2),
          (byte) Color.blue(color2),
      };
    } else {
      staticBreathBytes = new byte[]{(byte) (store ? 0x01 : 0x00), //store flag
          0x00,  //led value
          0x02, //mode. 0x02 breathing
          0x00,
          0x00,
          0x01,
          (byte) Color.red(color2),
          (byte) Color.green(color2),
          (byte) Color.blue(color2),
      };
    }

    Bytes payload = Bytes.wrap(header).append(staticBreathBytes);

    byte padding[] = new byte[PACKET_SIZE - header.length - staticBreathBytes.length - 2];
    payload = payload.append(padding);
    byte checSum = ByteArrayhelper.getCheckSum(new ArrayList<>(payload.toList())).byteValue();
    payload = payload.append(new byte[]{checSum, 0});

    byte[] result = payload.array();

    ByteArrayhelper.toString(result);
    return result;
  }

  /**
   * Clamps brightness to 0..255 before the byte cast. For example, 300 becomes 255 and -5 becomes
   * 0; without the clamp, 300 would wrap to 44.
   */
  public static byte[] createBrightnessComand(int brightness, boolean store) {
    if (brightness > 255) {
      brightness = 255;
    }

    if (brightness < 0) {
      brightness = 0;
    }

    byte[] header = ChromaProtocolHelper.createBrightnessHeader(3);
    byte[] brightnessBytes = new byte[]{(byte) (store ? 0x01 : 0x00), //store flag
        0x00,  //led value
        (byte) brightness, //brightness value
    };

    Bytes payload = Bytes.wrap(header).append(brightnessBytes);

    byte padding[] = new byte[PACKET_SIZE - header.length - brightnessBytes.length - 2];
    payload = payload.append(padding);
    byte checSum = ByteArrayhelper.getCheckSum(new ArrayList<>(payload.toList())).byteValue();
    payload = payload.append(new byte[]{checSum, 0});

    byte[] result = payload.array();

    ByteArrayhelper.toString(result);
    return result;
  }

  /**
   * Produces exactly 10 bytes: effect id, mode, direction, color count, then the RGB of color1 and
   * the RGB of color2. Both triples are always present, and a null color is sent as 0,0,0. The
   * count is 2 whenever color2 is non-null, even if color1 is null, and in that case the first
   * triple is zeros.
   */
  public static byte[] createBleEffectrConfiguration(int effectId, int mode, int direction, Integer color1, Integer color2) {
    ArrayList<Byte> parameters = new ArrayList<>();
    // Masking and casting back keeps the low 8 bits of effectId, so 257 is sent as 1.
    parameters.add((byte) ((byte) effectId & 0xFF)); //effectId

    parameters.add((byte) (mode)); // mode

    parameters.add((byte) direction); //direction

    if (color1 == null && color2 == null) {
      parameters.add((byte) 0); //color count
    } else if (color1 != null && color2 == null) {
      parameters.add((byte) 1); //color count
    } else {
      parameters.add((byte) 2); //color count
    }

    // Nulls become 0 only after the count has been chosen; doing this earlier would make every
    // count 2. Color.red, green and blue then need a non-null int to unbox.
    color1 = color1 == null ? 0 : color1;
    color2 = color2 == null ? 0 : color2;

    int r = Color.red(color1);
    int g = Color.green(color1);
    int b = Color.blue(color1);

    parameters.add((byte) ((byte) r & 0xFF)); //color index1
    parameters.add((byte) ((byte) g & 0xFF)); //color index1
    parameters.add((byte) ((byte) b & 0xFF)); //color index1

    r = Color.red(color2);
    g = Color.green(color2);
    b = Color.blue(color2);

    parameters.add((byte) ((byte) r & 0xFF)); //color index2
    parameters.add((byte) ((byte) g & 0xFF)); //color index2
    parameters.add((byte) ((byte) b & 0xFF)); //color index2

    return Bytes.from(parameters).array();
  }

  /**
   * Static color uses effect id 1, mode 1, direction 1 and one color. The header is given the
   * parameter length (10) as a short, plus the profile and cmdId, and is placed before the
   * parameters.
   */
  public static byte[] createBleStaticColor(int profile, int color, int cmdId) { //setEffect
    byte[] staticColor = createBleEffectrConfiguration(1, 1, 1, color, null);
    byte[] fullPacket = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) staticColor.length, profile, cmdId);

    ByteArrayhelper.toString(fullPacket);
    ByteArrayhelper.toString(staticColor);
    System.out.println("");
    return Bytes.wrap(fullPacket).append(staticColor).array();
  }

  public static byte[] createBleWaveColor(int profile, boolean left, int cmdId) { //setEffect
    // Wave uses effect id 4 and no colors. The mode byte carries the direction: 0x01 for left,
    // 0x02 otherwise.
    byte[] waveEffect = createBleEffectrConfiguration(4, left ? 0x01 : 0x02, 0x01, null, null);
    byte[] fullPacket = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) waveEffect.length, profile, cmdId);

    ByteArrayhelper.toString(fullPacket);
    ByteArrayhelper.toString(waveEffect);
    System.out.println("");
    return Bytes.wrap(fullPacket).append(waveEffect).array();
  }

  public static byte[] createBleBreathingColor(int profile, Integer color1, Integer color2, int cmdId) { //setEffect
    // Breathing uses effect id 2, and the color count follows from which of color1 and color2 are
    // null.
    byte[] breathingEffect = createBleEffectrConfiguration(2, 1, 1, color1, color2);
    byte[] fullPacket = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) breathingEffect.length, profile, cmdId);

    ByteArrayhelper.toString(fullPacket);
    ByteArrayhelper.toString(breathingEffect);
    System.out.println("");
    return Bytes.wrap(fullPacket).append(breathingEffect).array();
  }

  public static byte[] createBleSpectrum(int profile, int cmdId) { //setEffect
    // Spectrum uses effect id 3 with no colors.
    byte[] breathingEffect = createBleEffectrConfiguration(3, 1, 1, null, null);
    byte[] fullPacket = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) breathingEffect.length, profile, cmdId);

    ByteArrayhelper.toString(fullPacket);
    ByteArrayhelper.toString(breathingEffect);
    System.out.println("");
    return Bytes.wrap(fullPacket).append(breathingEffect).array();
  }

  /**
   * These Bluetooth getters and setters pass their arguments straight to the matching
   * ChromaProtocolHelper builder.
   */
  public static byte[] createBleGetChromaEffect(int key, int cmdId) { //getEffect
    return ChromaProtocolHelper.createBlueoothGetEffectHeader(key, cmdId);
  }

  public static byte[] createBleGetBrightness(int key, int cmdId) { //getBrightness
    return ChromaProtocolHelper.createBlueoothGetBrightnessHeader(key, cmdId);
  }

  public static byte[] createBleSetBrightness(int key, int cmdId, int value) { //setBrightness
    return ChromaProtocolHelper.createBlueoothSetBrightness(key, cmdId, value);
  }

  public static byte[] createBleSetEffectOff(int key, int cmdId) { //setEffect
    return ChromaProtocolHelper.createBluetoothOffEffect(key, cmdId);
  }

  /**
   * The same timeout value is passed for all three arguments of the helper.
   */
  public static byte[] createBleSetTimeout(short timeout) {
    return ChromaProtocolHelper.createBlueoothSetTimeout(timeout, timeout, timeout);
  }

  public static byte[] createBleStartlight(int profile, int cmdId) { //setEffect
    // Starlight uses effect id 7 with no colors.
    byte[] starlightEffect = createBleEffectrConfiguration(7, 1, 1, null, null);
    byte[] fullPacket = ChromaProtocolHelper.createBluetoothStaticSetEffectHeader((short) starlightEffect.length, profile, cmdId);

    ByteArrayhelper.toString(fullPacket);
    ByteArrayhelper.toString(starlightEffect);
    System.out.println("");
    return Bytes.wrap(fullPacket).append(starlightEffect).array();
  }

  /**
   * Builds a wired static-color packet. After the flag, the zero LED byte and mode 1 come two
   * zeros, a color count of 1, and the color in red, green, blue order.
   */
  public static byte[] createStaticColor(boolean store, int color) {
    byte[] header = ChromaProtocolHelper.createStaticEffectHeader(3);

    byte b = (byte) Color.blue(color);
    byte g = (byte) Color.green(color);
    byte r = (byte) Color.red(color);

    r = (byte) (r & 0xFF);
    g = (byte) (g & 0xFF);
    b = (byte) (b & 0xFF);

    byte[] staticColorBytes = new byte[]{(byte) (store ? 0x01 : 0x00), //store flag
        0x00,  //led value
        0x01, //mode. 0x01 static
        0x00,
        0x00,
        0x01,
        r,
        g,
        b
    };
    Bytes payload = Bytes.wrap(header).append(staticColorBytes);

    byte padding[] = new byte[PACKET_SIZE - header.length - staticColorBytes.length - 2];
    payload = payload.append(padding);
    byte checSum = ByteArrayhelper.getCheckSum(new ArrayList<>(payload.toList())).byteValue();
    payload = payload.append(new byte[]{checSum, 0});

    byte[] result = payload.array();

    ByteArrayhelper.toString(result);
    return result;
  }

  /**
   * Every Bluetooth command built here uses cmdId 0. An effect that is none of the listed
   * subclasses makes this return null rather than throw.
   */
  public static byte[] createBluetoothFirmwareEffectData(Effect effect) {
    if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE) {
      throw new RuntimeException("invalid effect. this is only for static effects");
    }

    int[] colors = effect.getAdjustedColors();

    if (effect instanceof StaticEffect) {
      // colors[0] is read without a length check, so an empty color array throws
      // ArrayIndexOutOfBoundsException here.
      return ChromaFirmwareEffectFactory.createBleStaticColor(effect.profileTarget, colors[0], 0);
    } else if (effect instanceof Wave) {
      Wave waveEffect = (Wave) effect;
      return ChromaFirmwareEffectFactory.createBleWaveColor(effect.profileTarget, waveEffect.getDirection() == Wave.Direction.LeftToRight, 0);
    } else if (effect instanceof Starlight) {
      return ChromaFirmwareEffectFactory.createBleStartlight(effect.profileTarget, 0);
    } else if (effect instanceof Breathing) {
      Integer[] breatingColors = new Integer[]{
          null,
          null
      };
      // Copies at most two colors. The swallowed exception means a one-color array leaves the
      // second slot null, giving count 1. A null array leaves both slots null, giving count 0.
      if (colors != null) {
        for (int i = 0; i < 2; i++) {
          try {
            breatingColors[i] = colors[i];
          } catch (Exception ex) {
          }
        }
      }

      return ChromaFirmwareEffectFactory.createBleBreathingColor(effect.profileTarget, breatingColors[0], breatingColors[1], 0);
    } else if (effect instanceof Spectrum) {
      return ChromaFirmwareEffectFactory.createBleSpectrum(effect.profileTarget, 0);
    }

    return null;
  }

  /**
   * Wired counterpart of the Bluetooth dispatcher. Every packet is built with the store flag set
   * to true, and any other effect type throws.
   */
  public static byte[] createFirmwareEffectData(Effect effect) {
    if (effect.getGenerationType() != Effect.GenerationType.FIRMWARE) {
      throw new RuntimeException("invalid effect. this is only for static effects");
    }

    int[] colors = effect.getAdjustedColors();
    Integer breatingColors[];

    if (effect instanceof Breathing) {
      // Breathing needs at least one color. The second color is copied only if present, so with
      // one color the packet carries count 1 with a single RGB triple.
      if (colors.length == 0) {
        throw new RuntimeException("Color required");
      }
      breatingColors = new Integer[]{
          colors[0],
          null
      };
      try {
        breatingColors[1] = colors[1];
      } catch (Exception e) {
      }

      return staticBreathing(true, breatingColors[0], breatingColors[1]);
    } else if (effect instanceof Wave) {
      Wave waveEffect = (Wave) effect;
      // Maps the direction to 1 for left-to-right and 2 otherwise, and passes the wave's rate
      // through unchanged.
      return staticWave(true, waveEffect.getDirection() == Wave.Direction.LeftToRight ? 1 : 2, waveEffect.getRate());
    } else if (effect instanceof StaticEffect) {
      if (colors.length == 0) {
        throw new RuntimeException("Color required");
      }
      return createStaticColor(true, colors[0]);
    } else if (effect instanceof Spectrum) {
      return staticSpectrumCyle(true);
    } else {
      throw new RuntimeException("Not supported effect.come on............");
    }
  }
}
