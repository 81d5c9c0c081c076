/*
 * Shows a bottom-anchored, non-cancelable dialog that asks for an email address. The send button
 * is enabled only while the text passes CredentialsModel.ValidateEmail. Saving stores the address
 * under "supportEmail" in ConfigurationHelper's preferences, hands it to the host's onEmailSaved,
 * and closes the dialog. The "isCustomerSupport" argument switches the secondary button between
 * cancel and skip and selects the title and description text. The host must implement
 * CuxPrimerEmailListener. The listener is cleared after a save and on detach, which decides which
 * callbacks still reach the host.
 */
package com.tallavik.android.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.tallavik.android.auth.model.CredentialsModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.components.CuxV2AccentedButton;

public class FragmentCuxPrimerEmail extends DialogFragment {

    private CuxPrimerEmailListener cuxPrimerEmailListener;

    SharedPreferences prefs;
    CuxV2AccentedButton skipOrCancel, send;
    private boolean isCustomerSupport = false;
    private AppCompatTextView title, description;

    private AppCompatEditText email;
    /**
     * Re-validates on every edit, so send is enabled only while the full text is a valid address.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (CredentialsModel.ValidateEmail(s.toString())) {
                send.setEnabled(true);
            } else {
                send.setEnabled(false);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CuxBottomSheetPrimerFeedbackEmail);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cux_fragment_primer_feedback_email, container, false);
        view.requestFocusFromTouch();
        view.requestFocus();
        // Read here, before onViewCreated uses it for labels and button behavior. With no
        // arguments, skip mode applies.
        if (getArguments() != null) isCustomerSupport = getArguments().getBoolean("isCustomerSupport");
        Log.i("CuxPrimerEmail", "is customer support: " + isCustomerSupport);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        view.requestFocusFromTouch();
        view.requestFocus();
        email = view.findViewById(R.id.cux_et_email);
        title = view.findViewById(R.id.cux_title_email);
        description = view.findViewById(R.id.cux_description_email);
        skipOrCancel = view.findViewById(R.id.cux_skip_cancel);
        send = view.findViewById(R.id.cux_send);
        // Starts disabled, because the watcher runs only after the first edit.
        send.setEnabled(false);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSave();
                dismiss();
            }
        });
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Go action saves only valid input. Returning false lets the editor's default
                // action handling run too.
                if (actionId == EditorInfo.IME_ACTION_GO) checkAndSave();
                return false;
            }
        });
        email.addTextChangedListener(watcher);
        // Cancel only dismisses. Skip also tells the host through onSkip. Both paths still reach
        // onDismiss while the listener is set.
        if (isCustomerSupport) {
            skipOrCancel.setText(getString(R.string.cancel));
            skipOrCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            skipOrCancel.setText(getString(R.string.cux_skip));
            skipOrCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (cuxPrimerEmailListener != null) cuxPrimerEmailListener.onSkip();
                }
            });
        }
        // Without an attached listener, the layout's default texts stay.
        if (cuxPrimerEmailListener != null) {
            if (isCustomerSupport) {
                title.setText(R.string.cux_let_us_contact_you);
                description.setText(R.string.cux_share_your_email_so);
            } else {
                title.setText(R.string.cux_need_a_reply);
                description.setText(R.string.cux_if_you_want_to_hear_back);
            }
        }
    }

    /**
     * Stretches the window to the display size and anchors it to the bottom before super.onResume.
     */
    @Override
    public void onResume() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        Point size = new Point();
        WindowManager windowManager = getActivity().getWindowManager();
        windowManager.getDefaultDisplay().getSize(size);
        params.height = size.y;
        params.width = size.x;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement CuxPrimerEmailListener.
        cuxPrimerEmailListener = (CuxPrimerEmailListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cuxPrimerEmailListener = null;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back press and outside taps do not close the dialog. Only the buttons or a save do.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwarded only while a listener is set, so a dismissal after a save, or after detach, is
        // not reported.
        if (cuxPrimerEmailListener != null) cuxPrimerEmailListener.onDismiss();
    }

    /**
     * Invalid text returns without any effect. commit() writes the preference synchronously. The
     * listener is cleared before dismiss, so after a save the host gets onEmailSaved but not
     * onDismiss.
     */
    private void checkAndSave() {
        String emailStr = email.getText().toString();
        if (!CredentialsModel.ValidateEmail(emailStr)) return;
        // save to pref
        ConfigurationHelper.getInstance(getContext()).getPreferences().edit().putString("supportEmail", emailStr).commit();
        if (cuxPrimerEmailListener != null) cuxPrimerEmailListener.onEmailSaved(emailStr);
        cuxPrimerEmailListener = null;
        dismiss();
    }

    /**
     * onEmailSaved receives the stored address. onSkip comes only from the skip button. onDismiss
     * comes for closes without a save.
     */
    public interface CuxPrimerEmailListener {
        void onEmailSaved(String email);
        void onDismiss();
        void onSkip();
    }
}
