/*
 * Keys for the wave settings: speed, a second speed variant and direction.
 */
package com.daltanor.chromaconfigurator.model.effects;

public enum EffectProperties {
    //wave
    PROPERTY_WAVE_SPEED,
    PROPERTY_WAVE_SPEED_5,
    PROPERTY_WAVE_DIRECTION;
}
