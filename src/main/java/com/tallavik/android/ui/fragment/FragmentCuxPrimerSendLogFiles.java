/*
 * Shows a bottom dialog asking whether to send log files. Next passes the checkbox state to the
 * host through CuxPrimerSendLogFilesListener and then closes the dialog. onCreateDialog makes the
 * window transparent and not cancelable, and onResume stretches the window to the screen size and
 * turns the back key into a plain dismiss.
 */
package com.tallavik.android.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.components.CuxV2AccentedButton;

public class FragmentCuxPrimerSendLogFiles extends DialogFragment {

    private static final String TAG = "CuxPrimerSendLogFiles";
    private MaterialCheckBox checkBox;
    private CuxV2AccentedButton next;

    private CuxPrimerSendLogFilesListener primerSendLogFilesListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, because the dialog window supplied by DialogFragment holds the
        // view.
        View v = inflater.inflate(R.layout.cux_fragment_primer_send_log_files, null);
        v.requestFocusFromTouch();
        v.requestFocus();
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.requestFocusFromTouch();
        view.requestFocus();
        checkBox = (MaterialCheckBox) view.findViewById(R.id.cux_cb_checkbox_send_log_files);
        next = (CuxV2AccentedButton) view.findViewById(R.id.cux_next_send_log_files);
        // The dialog closes even when no listener is attached; the choice is reported only if one
        // is.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (primerSendLogFilesListener != null) {
                    primerSendLogFilesListener.onSendLogFilesNext(checkBox.isChecked());
                    Log.i(TAG, "[onClick] next: isChecked:" + checkBox.isChecked());
                }
                dismiss();
            }
        });
        next.setEnabled(true);


    }

    @Override
    public void onResume() {
        // Runs before super.onResume on every resume and assumes the dialog already exists. Bottom
        // gravity anchors the window to the lower edge.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        // 获取屏幕的宽和高
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // 设置Dialog的宽和高
        params.height = outSize.y;
        params.width = outSize.x;
        getDialog().getWindow().setAttributes(params);
        // Back dismisses without calling onSendLogFilesNext, so the host gets no answer. Returning
        // true consumes the key; other keys pass through.
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Blocks cancelling by back or outside touch; the key listener in onResume handles back on
        // its own.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface leaves the listener null, and Next then
            // only dismisses.
            primerSendLogFilesListener = (CuxPrimerSendLogFilesListener) context;
        }catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        primerSendLogFilesListener = null;
    }



    public interface CuxPrimerSendLogFilesListener {
        void onSendLogFilesNext(boolean isChecked);
    }
}
