/*
 * A CuxV2AccentedButton whose initView inflates R.layout.cux_v2_cv_accented_stroke3dp into this
 * view and keeps the returned root, this view, in the inherited parent field.
 */
package com.tallavik.android.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.android.ui.R;

public class CuxV2AccentedStroke3Dp extends CuxV2AccentedButton {

    public CuxV2AccentedStroke3Dp(final Context context) {
        super(context);
    }

    public CuxV2AccentedStroke3Dp(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV2AccentedStroke3Dp(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void showProgress() {
        // Only delegates; behaviour is the superclass's.
        super.showProgress();
    }

    @Override
    public void reset() {
        super.reset();
        // Enables the view once more after the superclass reset has run.
        setEnabled(true);
    }

    @Override
    public void initView() {
        // inflate a layout
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_accented_stroke3dp, this);
    }
}
