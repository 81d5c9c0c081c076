/*
 * Shows a modal alert, built as a DialogFragment, with a title, an HTML-formatted message and up
 * to two buttons. newInstance puts the title and message in the argument Bundle, and the chained
 * setters store colors, button labels and button visibility in fields. Both sets of values are
 * read only in onViewCreated, so the setters must be called before the dialog is shown. Either
 * button dismisses the dialog and then reports the click to the host Context, but only if that
 * host implements ButtonClickListener.
 */
package com.tallavik.android.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.tallavik.android.ui.R;

public class AlertMkitDialog extends DialogFragment {
    private static final String KEY_MSG = "message";
    private static final String KEY_TITLE = "title";

    /**
     * Set in onAttach from the host Context. It stays null when the host does not implement the
     * interface, and the buttons then only dismiss.
     */
    private ButtonClickListener buttonClickListener;

    /**
     * Holds View.VISIBLE or View.GONE, set by showNegativeButton and showPositiveButton and
     * applied to the buttons in onViewCreated.
     */
    private int cancelVisibility = View.VISIBLE;
    private int okVisibility = View.VISIBLE;

    private String title = "";
    private String message = "";

    /**
     * An empty value means the button keeps the label defined in the layout. These must not be
     * null, because onViewCreated calls isEmpty on them.
     */
    private String negativeTxt = "";
    private String positiveTxt = "";

    private int positiveTxtColor = Color.WHITE;
    private int negativeTxtColor = Color.WHITE;

    private int titleColor = Color.WHITE;
    private int bodyColor = Color.WHITE;
    private int messageColor = Color.WHITE;

    private int negativeTintColor = Color.BLACK;
    private int positiveTintColor = Color.GREEN;
    private static final String DEFAULT = "default";
    private String dialogType = DEFAULT;

    //view declare
    private AppCompatTextView tvMkitTitle, tvMkitMessage;
    private RazerMkitButton btMkitOk, btMkitCancel;
    private CardView cvMkitAlertBody;

    /**
     * Title and message go into the arguments rather than into fields, so the framework restores
     * them when it recreates the fragment. The style is set here so that it is in place before the
     * dialog window is built.
     */
    public static AlertMkitDialog newInstance(String title, String msg) {
        AlertMkitDialog dialogFragment = new AlertMkitDialog();

        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MSG, msg);
        dialogFragment.setArguments(args);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialog);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cux_fragment_alert_custom, container, false);
        return v;
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cvMkitAlertBody = view.findViewById(R.id.cvMkitAlertBody);
        cvMkitAlertBody.setCardBackgroundColor(bodyColor);

        // Replaces the field values with the argument values, which relies on the fragment having
        // been created through newInstance.
        title = getArguments().getString(KEY_TITLE);
        message = getArguments().getString(KEY_MSG);

        tvMkitTitle = view.findViewById(R.id.tvMkitTitle);
        tvMkitMessage = view.findViewById(R.id.tvMkitMessage);
        btMkitCancel = view.findViewById(R.id.btMkitCancel);
        btMkitOk = view.findViewById(R.id.btMkitOk);

        tvMkitTitle.setText(title);
        // The message is parsed as HTML, so tags such as b or br in it are rendered instead of
        // being shown as text.
        tvMkitMessage.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));

        if (!negativeTxt.isEmpty()) {
            btMkitCancel.setText(negativeTxt);
        }

        Log.i("AlertMkitDialog", "check positiveTxt");

        if (!positiveTxt.isEmpty()) {
            btMkitOk.setText(positiveTxt);
            Log.i("AlertMkitDialog", "positiveTxt is not Empty");
        }

        // When one button is hidden, the other drops the width it has in the layout and wraps its
        // own text instead.
        if(cancelVisibility == View.GONE){
            btMkitOk.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if(okVisibility == View.GONE){
            btMkitCancel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        btMkitCancel.setVisibility(cancelVisibility);
        btMkitOk.setVisibility(okVisibility);

        tvMkitTitle.setTextColor(titleColor);
        tvMkitMessage.setTextColor(messageColor);

        btMkitOk.setTextColor(positiveTxtColor);
        btMkitCancel.setTextColor(negativeTxtColor);

        // dismiss is called before the callback, so the listener runs after dismissal has already
        // been requested.
        btMkitCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != buttonClickListener) {
                    buttonClickListener.onNegativeClick();
                }
            }
        });
        btMkitOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != buttonClickListener) {
                    buttonClickListener.onPositiveClick();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is how the listener is found. A host that does not implement
        // ButtonClickListener throws here and leaves the listener null.
        try {
            buttonClickListener = (ButtonClickListener) context;
        } catch (ClassCastException e) {
            // The hosting activity does not implement the interface. Do nothing when this happens.
        }
    }


    //Setters
    public AlertMkitDialog setPositiveText(String positiveText) {
        // Each setter returns this so that calls can be chained after newInstance. The values only
        // reach the views when onViewCreated runs.
        positiveTxt = positiveText;
        return this;
    }

    public AlertMkitDialog setPositiveTextColor(int positiveTextColor) {
        positiveTxtColor = positiveTextColor;

        return this;
    }

    public AlertMkitDialog setNegativeTextColor(int negativeTextColor) {
        negativeTxtColor = negativeTextColor;
        return this;
    }

    public AlertMkitDialog setTitleTextColor(int titleTextColor) {
        titleColor = titleTextColor;
        return this;
    }

    public AlertMkitDialog setBodyColor(int color) {
        bodyColor = color;
        return this;
    }

    public AlertMkitDialog setMessageTextColor(int messageTextColor) {
        messageColor = messageTextColor;
        return this;
    }

    public AlertMkitDialog setPositiveTintColor(int positiveButtonTintColor) {
        positiveTintColor = positiveButtonTintColor;
        return this;
    }

    public AlertMkitDialog setNegativeTintColor(int negativeButtonTintColor) {
        negativeTintColor = negativeButtonTintColor;
        return this;
    }

    public AlertMkitDialog setNegativeText(String negativeText) {
        negativeTxt = negativeText;
        return this;
    }

    /**
     * false maps to View.GONE rather than INVISIBLE, so the hidden button takes up no space and
     * the other one is resized to wrap content.
     */
    public AlertMkitDialog showNegativeButton(boolean value) {
        if (value) cancelVisibility = View.VISIBLE;
        else cancelVisibility = View.GONE;
        return this;
    }

    public AlertMkitDialog showPositiveButton(boolean value) {
        if (value) okVisibility = View.VISIBLE;
        else okVisibility = View.GONE;
        return this;
    }

    public interface ButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public void dialogType(String type) {
        dialogType = type;
    }

}
