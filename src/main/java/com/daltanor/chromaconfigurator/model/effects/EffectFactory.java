/*
 * Builds effect objects and converts them to and from a JSON string for storage, and from a raw
 * byte packet. toDatabaseString writes a "type" name plus colors, intensities and, depending on
 * the subclass, rate, direction and pattern. createEffectFromDatabaseString reads the same keys
 * back and picks the subclass by comparing the type name without regard to case. The two methods
 * must agree on key names and on enum order, because directions are stored as ordinal numbers.
 * Failures are logged and swallowed, so the caller gets a partly filled string or a null effect
 * instead of an exception.
 */
package com.daltanor.chromaconfigurator.model.effects;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectFactory {

    public static Breathing createBreathing(int[] colors) {
        return new Breathing(colors);
    }

    public static WaveDynamic createWaveDynamic(int[] colors, WaveDynamic.Direction direction) {
        return new WaveDynamic(colors, direction);
    }

    public static Wave createWaveStatic(int[] colors, Wave.Direction direction, int rate, int wavePattern) {
        return new Wave(colors, direction, rate, wavePattern);
    }

    public static Wheel createWheel(int[] colors, Wheel.Direction direction, int rate, int wheelPattern) {
        return new Wheel(colors, direction, rate, wheelPattern);
    }

    public static Starlight createStartLight(int[] colors) {
        return new Starlight(colors);
    }

    public static Starlight createStartLight() {
        return new Starlight(new int[]{0});
    }

    public static Starlight createStartLight(int color) {
        return new Starlight(new int[]{color});
    }

    public static Starlight createStartLight(int leftColor, int rightColor) {
        return new Starlight(new int[]{leftColor, rightColor});
    }

    public static Offeffect createOffEffect() {
        return new Offeffect();
    }

    public static Spectrum createSpectrum(int[] colors) {
        return new Spectrum(colors);
    }

    public static StaticEffect createStaticEffect(int color) {
        return new StaticEffect(color);
    }

    /**
     * toDatabaseString never writes sensitivity, so an effect read back from storage does not get
     * the value set here.
     */
    public static AudioReactive createAudioReactive(int[] colors, float sensitivity) {
        AudioReactive bars = new AudioReactive(colors);
        bars.sensitivity = sensitivity;

        return bars;
    }

    public static AudioReactiveFirmware createAudioReactiveFirmware(int[] colors) {
        return new AudioReactiveFirmware(colors);
    }

    public static AudioReactiveBars createAudioReactiveBars(int[] colors, float sensitivity) {
        AudioReactiveBars bars = new AudioReactiveBars(colors);
        bars.sensitivity = sensitivity;

        return bars;
    }


    /**
     * A null effect throws at getEffectName, the outer catch logs it and the result is "{}".
     */
    public static String toDatabaseString(Effect effect) {
        JSONObject effectObject = new JSONObject();
        try {

            String effectName = effect.getEffectName();

            if (effect.intensities != null) {
                for (int intensity : effect.intensities) {
                    // accumulate stores the first value as a plain number and turns the key into
                    // an array on the second, e.g. one intensity gives "intensities":5 and two
                    // give "intensities":[5,7]. The reader accepts both shapes.
                    effectObject.accumulate("intensities", intensity);
                }
            }

            // WaveDynamic extends Effect and not Wave, so it does not enter this branch. Wave and
            // Wheel both write to the shared "direction" and "rate" keys, and "type" tells them
            // apart.
            if (effect instanceof Wave) {
                try {
                    // If direction is null, the exception is only logged and the key is left out.
                    // Reading such a string back fails at getInt("direction") and yields null.
                    effectObject.put("direction", ((Wave) effect).getDirection().ordinal());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    effectObject.put("rate", ((Wave) effect).getRate());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If this key is missing, the reader falls back to pattern 0.
                try {
                    effectObject.put("wavePattern", ((Wave) effect).getWavePattern());
                } catch (Exception ex) {
                    //optional, failures are ignored
                }
            }

            if (effect instanceof Wheel) {
                try {
                    effectObject.put("direction", ((Wheel) effect).getDirection().ordinal());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    effectObject.put("rate", ((Wheel) effect).getRate());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    effectObject.put("wheelPattern", ((Wheel) effect).getWheelPattern());
                } catch (Exception ex) {
                    //optional, failures are ignored
                }
            }

            // Starlight, Spectrum and Breathing expose rate as a public field and have no
            // direction or pattern.
            if (effect instanceof Starlight) {
                effectObject.put("rate", ((Starlight) effect).rate);
            }

            if (effect instanceof Spectrum) {
                effectObject.put("rate", ((Spectrum) effect).rate);
            }

            if (effect instanceof Breathing) {
                effectObject.put("rate", ((Breathing) effect).rate);
            }

            if (effect instanceof WaveDynamic) {
                // The stored name comes from the constant, whatever getEffectName returned.
                effectName = WaveDynamic.EFFECT_NAME;
                try {
                    effectObject.put("direction", ((WaveDynamic) effect).getDirection().ordinal());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // An empty or null name is thrown to the outer catch. The string returned then has no
            // "type" or "colors", so reading it back fails at getString("type") and gives null.
            if (TextUtils.isEmpty(effectName)) {
                throw new RuntimeException("not supported effect");
            }

            try {
                effectObject.put("type", effectName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Colors use the same accumulate form, so a single color is stored as a bare number.
            // The static branch of the reader relies on this when it calls getInt("colors"). With
            // no colors the key is omitted.
            for (int color : effect.getColors()) {
                try {
                    effectObject.accumulate("colors", color);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return effectObject.toString();
    }

    /**
     * Returns null for a null or empty string and for any parse failure, including a missing
     * "type".
     */
    public static Effect createEffectFromDatabaseString(String effectString) {
        if (TextUtils.isEmpty(effectString)) {
            return null;
        }
        try {
            Effect effect = null;
            JSONObject effectObject = new JSONObject(effectString);
            String effectName = effectObject.getString("type");
            int[] intensities = null;

            if (effectObject.has("intensities")) {
                // Checks whether the value is an array or a scalar, since accumulate writes a
                // single value without an array.
                if (effectObject.get("intensities").getClass().equals(JSONArray.class)) {

                    intensities = new int[effectObject.getJSONArray("intensities").length()];

                    JSONArray intensitiesDatabase = effectObject.getJSONArray("intensities");
                    for (int index = 0; index < intensitiesDatabase.length(); index++) {

                        intensities[index] = intensitiesDatabase.getInt(index);
                    }
                } else {

                    intensities = new int[]{effectObject.getInt("intensities")};

                }
            }

            // The off effect returns before colors are parsed, and any stored intensities are
            // dropped.
            if ("offEffect".equalsIgnoreCase(effectName)) {
                return createOffEffect();
            } else if (StaticEffect.EFFECT_NAME.equalsIgnoreCase(effectName)) {
                // Reads "colors" as one int. A value holding two or more colors is an array,
                // getInt throws, and the method returns null.
                effect = createStaticEffect(effectObject.getInt("colors"));
                effect.intensities = intensities;
                return effect;
            }
            int[] colors;
            if (effectObject.has("colors")) {
                if (effectObject.get("colors").getClass().equals(JSONArray.class)) {

                    colors = new int[effectObject.getJSONArray("colors").length()];

                    JSONArray colorsDatabase = effectObject.getJSONArray("colors");
                    for (int index = 0; index < colorsDatabase.length(); index++) {

                        colors[index] = colorsDatabase.getInt(index);
                    }
                } else {
                    colors = new int[]{effectObject.getInt("colors")};
                }
            } else {
                // A missing key means the effect was saved with no colors, and it becomes an empty
                // array.
                colors = new int[0];
            }


            if ("audioreactivebars".equalsIgnoreCase(effectName)) {
                effect = new AudioReactiveBars(colors);
                effect.intensities = intensities;
                return effect;
            } else if ("audioreactive".equalsIgnoreCase(effectName)) {
                effect = new AudioReactive(colors);
                effect.intensities = intensities;
                return effect;

            } else if (Wave.EFFECT_NAME.equalsIgnoreCase(effectName)) {
                // Direction is required. The ordinal indexes Direction.values(), so 1 gives
                // RightToLeft, and 2 throws ArrayIndexOutOfBoundsException, which ends in null.
                int direction = effectObject.getInt("direction");

                // A missing rate stays 0 and does not fail the read.
                int rate = 0;
                try {
                    rate = effectObject.getInt("rate");
                } catch (Exception ignored) {
                }

                int wavePattern = 0;
                try {
                    wavePattern = effectObject.getInt("wavePattern");
                } catch (Exception ex) {
                    //optional field
                    ex.printStackTrace();
                }

                effect = createWaveStatic(colors, Wave.Direction.values()[direction], rate, wavePattern);
                effect.intensities = intensities;
                return effect;

            } else if (Wheel.EFFECT_NAME.equalsIgnoreCase(effectName)) {
                // Ordinal 0 gives Clockwise and 1 gives CounterClockwise. Any other value throws,
                // and the method returns null.
                int direction = effectObject.getInt("direction");

                int rate = 0;
                try {
                    rate = effectObject.getInt("rate");
                } catch (Exception ignored) {
                }

                int wheelPattern = 0;
                try {
                    wheelPattern = effectObject.getInt("wheelPattern");
                } catch (Exception ex) {
                    //optional field
                    ex.printStackTrace();
                }

                effect = createWheel(colors, Wheel.Direction.values()[direction], rate, wheelPattern);
                effect.intensities = intensities;
                return effect;

            } else if (WaveDynamic.EFFECT_NAME.equalsIgnoreCase(effectName)) {
                int direction = effectObject.getInt("direction");
                effect = createWaveDynamic(colors, WaveDynamic.Direction.values()[direction]);
                effect.intensities = intensities;
                return effect;
            } else if (Spectrum.EFFECT_NAME.equalsIgnoreCase(effectName)) {
                // Spectrum, Breathing and Starlight do not return inside their branch. They fall
                // through to the shared return below after reading their optional rate.
                effect = createSpectrum(colors);
                effect.intensities = intensities;
                try {
                    ((Spectrum) effect).rate = effectObject.getInt("rate");
                } catch (Exception ignored) {
                }
            } else if ("breathing".equalsIgnoreCase(effectName)) {
                effect = createBreathing(colors);
                effect.intensities = intensities;
                try {
                    ((Breathing) effect).rate = effectObject.getInt("rate");
                } catch (Exception ignored) {
                }
            } else if ("audioreactivefirmware".equalsIgnoreCase(effectName)) {
                effect = createAudioReactiveFirmware(colors);
                effect.intensities = intensities;
                return effect;
            } else if (Starlight.EFFECT_NAME.equalsIgnoreCase(effectName)) {
                effect = createStartLight(colors);
                effect.intensities = intensities;
                try {
                    ((Starlight) effect).rate = effectObject.getInt("rate");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // An unrecognized type leaves effect null, so this line throws NullPointerException,
            // the catch logs it and the method returns null.
            effect.intensities = intensities;
            return effect;
        } catch (Exception e) {
            e.printStackTrace();
            //invalid effect on database

        }
        return null;
    }

    /**
     * Byte 10 selects the kind: 1 static, 2 breathing, 3 spectrum, 4 wave. Any other value returns
     * null. A null or too-short array throws inside the try, and effect stays null, because the
     * throw happens while the constructor arguments are evaluated.
     */
    public static Effect createEffectFromData(byte[] effectData) {
        Effect effect = null;
        try {
            switch (effectData[10]) {
                case 1:    //static
                    // 0xff & turns a signed byte into 0 to 255, e.g. byte -1 becomes 255. Alpha is
                    // fixed at 255.
                    effect = new StaticEffect(Color.argb(255, 0xff & effectData[14], 0xff & effectData[15], 0xff & effectData[16]));
                    break;
                case 2:        //breathing
                    // Only the value 2 reads a second color from bytes 17 to 19. Any other value
                    // builds a one-color breathing effect.
                    if (effectData[13] == 2)  //two colors breathing
                    {

                        effect = new Breathing(new int[]{
                                Color.argb(255, 0xff & effectData[14], 0xff & effectData[15], 0xff & effectData[16]),
                                Color.argb(255, 0xff & effectData[17], 0xff & effectData[18], 0xff & effectData[19])
                        });
                    } else {
                        effect = new Breathing(new int[]{
                                Color.argb(255, 0xff & effectData[14], 0xff & effectData[15], 0xff & effectData[16])
                        });
                    }
                    break;
                case 3: //spectrum
                    // Spectrum and wave read from bytes get no colors.
                    effect = new Spectrum(new int[0]);
                    break;
                case 4: //wave
                    // Masking the byte gives an unsigned rate, e.g. byte -56 (0xC8) becomes 200.
                    int rate = (effectData[12] & 0xff);
                    // Only the value 1 in byte 11 means LeftToRight, and every other value means
                    // RightToLeft. The pattern is fixed at 0.
                    effect = new Wave(new int[0],
                            effectData[11] == 1
                                    ? Wave.Direction.LeftToRight
                                    : Wave.Direction.RightToLeft,
                            rate, 0);
                    break;
            }
        } catch (Exception e) {
            //invalid effect data
        }
        return effect;
    }
}
