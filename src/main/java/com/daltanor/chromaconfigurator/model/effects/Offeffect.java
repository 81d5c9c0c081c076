/*
 * Effect with no colors; only the no-argument constructor sets the name "offEffect" that the
 * database reader matches.
 */
package com.daltanor.chromaconfigurator.model.effects;

import android.os.Parcel;

public class Offeffect extends Effect {

    Offeffect() {
        super(new int[]{});
        effectName = "offEffect";
    }

    Offeffect(int[] colors) {
        super(colors);
    }

    protected Offeffect(Parcel in) {
        super(in);
    }
}
