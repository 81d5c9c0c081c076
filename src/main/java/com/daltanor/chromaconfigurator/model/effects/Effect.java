/*
 * Holds one lighting effect's colors, per-slot intensities, target profile and generation type,
 * and is extended by each concrete effect class. Subclass constructors call the array constructor
 * and then overwrite the name and type. Equality compares the name ignoring case, the generation
 * type, both arrays element by element, and the profile target. Parcelling carries only the color
 * array, so the other fields fall back to their defaults on the receiving side.
 */
package com.daltanor.chromaconfigurator.model.effects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.dorlaren.utils.ColorUtilsKt;

import java.io.Serializable;

public class Effect implements Parcelable, Serializable {

    public int profileTarget = 0;
    public int[] colors;
    /**
     * Defaults to one full-strength entry; the array constructor widens it to two entries only
     * when there are exactly two colors.
     */
    public int[] intensities = new int[]{255};
    /**
     * Not part of equals and not parcelled.
     */
    public String profileName;
    protected String effectName = "";
    protected GenerationType generationType = GenerationType.FIRMWARE;

    /**
     * Reads only the color array, matching writeToParcel; name, type, intensities and profile
     * fields keep their initializer values.
     */
    protected Effect(Parcel in) {
        colors = in.createIntArray();
    }

    Effect(@Nullable int[] colors) {
        this.colors = colors;
        // Example: two colors give intensities {255, 255}, while one or three colors keep the
        // single-entry default.
        if (colors != null && colors.length == 2) {
            this.intensities = new int[]{255, 255};
        }
    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            // Always builds a plain Effect, so a parcelled subclass comes back as the base type.
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof Effect)) return false;
        if (!effectName.equalsIgnoreCase(((Effect) obj).effectName)) return false;
        if (generationType != ((Effect) obj).generationType) return false;
        // A null array only matches a null array; two nulls pass through to the later checks.
        if (this.colors == null && ((Effect) obj).colors != null) return false;
        if (this.colors != null && ((Effect) obj).colors == null) return false;
        if (this.intensities == null && ((Effect) obj).intensities != null) return false;
        if (this.intensities != null && ((Effect) obj).intensities == null) return false;
        if (this.intensities != null && ((Effect) obj).intensities != null) {
            if (this.intensities.length != ((Effect) obj).intensities.length) {
                return false;
            }
            try {
                for (int i = 0; i < this.intensities.length; i++) {
                    if (this.intensities[i] != ((Effect) obj).intensities[i]) return false;
                }
            } catch (Exception ignored) {
                return false;
            }
        }
        if (this.colors != null && ((Effect) obj).colors != null) {
            if (this.colors.length != ((Effect) obj).colors.length) {
                return false;
            }
            try {
                for (int i = 0; i < this.colors.length; i++) {
                    if (this.colors[i] != ((Effect) obj).colors[i]) return false;
                }
            } catch (Exception ignored) {
                return false;
            }
        }
        return profileTarget == ((Effect) obj).profileTarget;
    }

    public String getEffectName() {
        return effectName;
    }

    public GenerationType getGenerationType() {
        return generationType;
    }

    @Nullable
    public int[] getColors() {
        return colors;
    }

    /**
     * A color whose intensity is 0 (a muted slot) becomes black. The picker's colors already
     * carry their intensity (it is their HSV value), so any other intensity keeps the color as it
     * is. Missing intensity entries count as 255.
     */
    public int[] getAdjustedColors() {
        try {
            int[] intensityColors = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                float intensityPort = 255f;
                try {
                    intensityPort = intensities[i];
                } catch (Exception ignored) {
                }
                // The factor is 1 or 0, never a fraction: intensity 128 keeps the color unchanged,
                // and a negative intensity is treated like 0.
                int intensityColor = ColorUtilsKt.interpolateColorLinear(0, colors[i], intensityPort > 0 ? 1f : 0f);
                intensityColors[i] = intensityColor;
            }
            return intensityColors;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[]{0};
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(colors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum GenerationType {
        FIRMWARE,
        DYNAMIC
    }
}
