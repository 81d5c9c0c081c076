/*
 * A CuxV2AccentedButton that changes only its layout: initView inflates
 * R.layout.cux_v2_cv_red_buttonfilled3dp into this view and keeps the returned root, this view, in
 * the inherited parent field.
 */
package com.tallavik.android.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.android.ui.R;

public class CuxV2RedButton3Dp extends CuxV2AccentedButton {

    public CuxV2RedButton3Dp(final Context context) {
        super(context);
    }

    public CuxV2RedButton3Dp(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CuxV2RedButton3Dp(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        // inflate a layout
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_red_buttonfilled3dp, this);
    }
}
