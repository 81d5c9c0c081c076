/*
 * Lists the selectable effects and gives each a numeric id, a label string, three icons
 * (dashboard, normal, selected), a color count, a class-name string, optional required permissions
 * and two flags. Several constants share one class-name string and differ only in color count or
 * flags. For example, Breathing takes 1 color, Breathing2 takes 2, and BreathingWithFirmare takes
 * 2 with hasFirmwareColors true, so the string alone does not identify a constant. The declared
 * ids run from 0 to 19 in declaration order. Only AudioReactive and AudioReactiveBars list a
 * required permission, RECORD_AUDIO.
 */
package com.daltanor.chromaconfigurator.model.effects;

import android.Manifest;

import com.daltanor.chromaconfigurator.R;

public enum EffectType {
    OFF(0, R.string.off, R.drawable.ck_ic_off, R.drawable.ck_ic_off, R.drawable.ck_ic_off, 0, "Offeffect", null, false, false),
    Static(1, R.string.effect_static, R.drawable.ck_ic_static_effect, R.drawable.ck_ic_static_effect_filled, R.drawable.ck_ic_static_effect_filled, 1, "StaticEffect", null, false, true),
    Breathing(2, R.string.effect_breathing, R.drawable.ck_ic_breathing, R.drawable.ck_ic_breathing_filled, R.drawable.ck_ic_breathing_filled, 1, "Breathing", null, false, true),
    Spectrum(3, R.string.effect_spectrum, R.drawable.ck_ic_spectrum, R.drawable.ck_ic_spectrum_filled, R.drawable.ck_ic_spectrum_filled, 0, "Spectrum", null, true, false),
    WaveFirmware(4, R.string.effect_wave, R.drawable.ck_ic_wave, R.drawable.ck_ic_wave_filled, R.drawable.ck_ic_wave_filled, 0, "Wave", null, true, false),
    WaveDynamic(5, R.string.effect_wave_dynamic, R.drawable.ck_ic_wave, R.drawable.ck_ic_wave_filled, R.drawable.ck_ic_wave_filled, 7, "WaveDynamic", null, false, true),
    AudioReactive(6, R.string.effect_audio_reactive, R.drawable.ck_ic_audio_meter, R.drawable.ck_ic_audio_meter_filled, R.drawable.ck_ic_audio_meter_filled, 1, "AudioReactive", new String[]{Manifest.permission.RECORD_AUDIO}, false, true),
    AudioReactiveBars(7, R.string.effect_audio_reactive_bars, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 3, "AudioReactiveBars", new String[]{Manifest.permission.RECORD_AUDIO}, false, true),
    Starlight(8, R.string.startlight, R.drawable.ck_ic_starlight, R.drawable.ck_ic_starlight_filled, R.drawable.ck_ic_starlight_filled, 2, "Starlight", null, true, true),
    Breathing2(9, R.string.effect_breathing2, R.drawable.ck_ic_breathing, R.drawable.ck_ic_breathing_filled, R.drawable.ck_ic_breathing_filled, 2, "Breathing", null, false, true),
    BreathingWithFirmare(10, R.string.effect_breathing2, R.drawable.ck_ic_breathing, R.drawable.ck_ic_breathing_filled, R.drawable.ck_ic_breathing_filled, 2, "Breathing", null, true, true),

    AudioReactiveFirmware(11, R.string.effect_audio_reactive_firwmare, R.drawable.ck_ic_audio_meter, R.drawable.ck_ic_audio_meter_filled, R.drawable.ck_ic_audio_meter_filled, 1, "AudioReactiveFirmware", null, true, true),
    AudioReactiveFirmware2(12, R.string.effect_audio_reactive2, R.drawable.ck_ic_audio_meter, R.drawable.ck_ic_audio_meter_filled, R.drawable.ck_ic_audio_meter_filled, 2, "AudioReactiveFirmware", null, true, true),
    AudioReactiveFirmware3(13, R.string.effect_audio_reactive3, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 3, "AudioReactiveFirmware", null, true, true),
    AudioReactiveFirmware4(14, R.string.effect_audio_reactive4, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 4, "AudioReactiveFirmware", null, true, true),
    AudioReactiveFirmware5(15, R.string.effect_audio_reactive5, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 5, "AudioReactiveFirmware", null, true, true),
    AudioReactiveFirmware6(16, R.string.effect_audio_reactive6, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 6, "AudioReactiveFirmware", null, true, true),
    AudioReactiveFirmware7(17, R.string.effect_audio_reactive7, R.drawable.ck_ic_audio_meter, R.drawable.ck_ic_audio_meter_filled, R.drawable.ck_ic_audio_meter_filled, 7, "AudioReactiveFirmware", null, true, true),
    GameReactive(18, R.string.effect_adbgame_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, R.drawable.ck_ic_reactive, 0, "reactive", null, false, false),
    Wheel(19, R.string.effect_wheel, R.drawable.ck_ic_wheel, R.drawable.ck_ic_wheel_filled, R.drawable.ck_ic_wheel_filled, 0, "Wheel", null, true, false);

    /**
     * For every constant except GameReactive this is the simple name of an effect class built by
     * EffectFactory. GameReactive uses "reactive", which names none of them.
     */
    public String className;
    /**
     * Null when no permission is required, so check for null before iterating.
     */
    public String[] permissionRequired;
    public boolean hasFirmwareColors = false;
    public boolean hasUserSelection = false;
    /**
     * Ranges from 0 to 7, e.g. AudioReactiveFirmware3 takes 3. OFF, Spectrum, WaveFirmware,
     * GameReactive and Wheel take 0.
     */
    public int colorCount = 0;
    private int id;
    private int labelResource;
    private int icDashboard;
    private int icNormalState;
    private int icSelectedState;

    /**
     * The three icon arguments are all ints in the order dashboard, normal, selected. Swapping
     * them compiles without error but shows the wrong icon.
     */
    EffectType(int effectId, int labelResource, int icDashboard, int icNormalState, int icSelected, int colorCount, String className, String[] permissionRequired, boolean hasFirmwareColors, boolean hasUserSelection) {
        this.id = effectId;
        this.labelResource = labelResource;
        this.icDashboard = icDashboard;
        this.icNormalState = icNormalState;
        this.icSelectedState = icSelected;
        this.colorCount = colorCount;
        this.className = className;
        this.permissionRequired = permissionRequired;
        this.hasFirmwareColors = hasFirmwareColors;
        this.hasUserSelection = hasUserSelection;
    }

    public int getId() {
        return id;
    }

    /**
     * An enum constant is a single shared instance, so this changes the id everywhere the constant
     * is used.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getIcSelectedState() {
        return icSelectedState;
    }

    public int getIcDashboard() {
        return icDashboard;
    }

    public int getIcNormalState() {
        return icNormalState;
    }

    public int getLabelResource() {
        return labelResource;
    }
}
