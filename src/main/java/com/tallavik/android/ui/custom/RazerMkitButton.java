package com.tallavik.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Flat text button of the feedback primer screens (list next/see all, alert ok/cancel).
 */
public class RazerMkitButton extends AppCompatButton {

    public RazerMkitButton(Context context) {
        super(context);
    }

    public RazerMkitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RazerMkitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A disabled button is also drawn dimmed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
