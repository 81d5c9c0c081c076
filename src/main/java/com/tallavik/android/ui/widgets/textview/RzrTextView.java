/*
 * Gives AppCompatTextView the SDK's regular typeface, fetched through FontCache by asset path;
 * both constructors end in the two-argument one, which skips the font in edit mode.
 */
package com.tallavik.android.ui.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.ui.widgets.FontCache;

/** A text view in the SDK's regular font. */
public class RzrTextView extends AppCompatTextView {
    public RzrTextView(Context context) {
        this(context, null);
    }

    public RzrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(FontCache.getFont(context, "fonts/razerf5-reg-webfont.ttf"));
        }
    }
}
