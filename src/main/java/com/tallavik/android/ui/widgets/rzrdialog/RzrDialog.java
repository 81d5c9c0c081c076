/*
 * Dialog without a window title whose layout has a title text, a frame for caller content and one
 * button that hides the dialog. It is visible only inside this package, where RzrDialogFragment
 * builds it.
 */
package com.tallavik.android.ui.widgets.rzrdialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.components.CuxV2AccentedButton;

class RzrDialog extends Dialog {

    FrameLayout mCustomContentView;
    CuxV2AccentedButton mOkButton;
    AppCompatTextView mTitleTv;

    RzrDialog(Context context) {
        super(context);
        init();
    }

    /**
     * Null is ignored; every call adds another child, so earlier content stays in the frame.
     */
    void setCustomContent(View vu) {
        if (vu != null) {
            mCustomContentView.addView(vu);
        }
    }

    /**
     * A null or empty title hides the title view; any other value shows it again.
     */
    void setDialogTitle(String title) {
        if(TextUtils.isEmpty(title)){
            mTitleTv.setVisibility(View.GONE);
        }else {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(title);
        }
    }

    /**
     * Zero is ignored, and unlike the String overload, visibility is never changed.
     */
    void setDialogTitle(int title) {
        if (title != 0) {
            mTitleTv.setText(title);
        }
    }

    private void init() {
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cux_dialog_custom);

        mCustomContentView =  findViewById(R.id.rzr_dialog_content);
        mTitleTv = findViewById(R.id.rzr_dialog_title);
        mOkButton = findViewById(R.id.rzr_dialog_btn);
        // hide() only makes the window invisible; it does not dismiss the dialog.
        mOkButton.setOnClickListener(v -> hide());
    }
}
