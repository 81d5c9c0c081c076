/*
 * Builds a confirm or error dialog whose text, button labels, gravity and kind travel in the
 * fragment's arguments bundle. Builder fills defaults and hands everything to createInstance,
 * which packs the bundle; onCreateView later reads it back to pick a layout and fill the title,
 * body and buttons. Both buttons dismiss the dialog and then call the matching listener method,
 * onResume widens the window to the screen minus side margins, and onCreateDialog clears the
 * window background. The listener is an instance field, not an argument, so it is set on each
 * instance through setOnConfirmListener.
 */
package com.tallavik.android.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.utils.UiUtils;

public class FragmentConfirmDialog extends DialogFragment
{
    /**
     * Stored under "type"; a missing key reads back as 0, which selects the confirm layout.
     */
    private final static int TYPE_CONFIRM = 0;
    private final static int TYPE_ERROR = 1;
    @Nullable
    private AppCompatTextView title;
    @Nullable
    private AppCompatTextView body;
    @Nullable
    private CuxV2AccentedButton cancel;
    @Nullable
    private CuxV2AccentedButton okay;

    private int type;

    private Dialog thisDialog;

    public interface OnConfirmListener
    {
        void onOkay();

        void onCancel();

        void onDisimis();
    }

    @Nullable
    private OnConfirmListener mListener;

    /**
     * Returns this so it can be chained directly after build() or buildErrorDialog().
     */
    public FragmentConfirmDialog setOnConfirmListener(@Nullable OnConfirmListener listener)
    {
        this.mListener = listener;
        return this;
    }


    /**
     * Collects dialog settings; title and message gravity default to centered and left.
     */
    public static class Builder
    {
        private String mTitle, mBody, mConfirmLabel, mCancelLabel;
        private int mTitleGravity = Gravity.CENTER;
        private int mMessageGravity = Gravity.LEFT;
        private Context mContext;

        public Builder(Context context)
        {
            mContext = context;
        }

        public Builder setTitleGravity(int gravity)
        {
            mTitleGravity = gravity;
            return this;
        }

        public Builder setMessageGravity(int gravity)
        {
            mMessageGravity = gravity;
            return this;
        }

        public Builder setMessage(String message)
        {
            mBody = message;
            return this;
        }

        public Builder setTitle(String title)
        {
            mTitle = title;
            return this;
        }

        public Builder setConfirmLabel(String confirm)
        {
            mConfirmLabel = confirm;
            return this;
        }

        public Builder setCancelLabel(String cancel)
        {
            mCancelLabel = cancel;
            return this;
        }

        /**
         * Same defaults as build(), differing only in the type that selects the error layout. A
         * null cancel label is passed through and later hides the cancel button; a missing title
         * or body becomes an empty string and a missing confirm label becomes the ok string
         * resource. These defaults are written back into the builder, so a second build reuses
         * them.
         */
        public FragmentConfirmDialog buildErrorDialog()
        {
            if (mConfirmLabel == null)
                mConfirmLabel = mContext.getString(R.string.ok);
            final String cancelLabel;
            cancelLabel = this.mCancelLabel;
            if (mTitle == null)
                mTitle = "";
            if (mBody == null)
                mBody = "";
            return createInstance(mTitle, mBody, mConfirmLabel, cancelLabel, mTitleGravity, mMessageGravity, TYPE_ERROR);
        }

        public FragmentConfirmDialog build()
        {
            if (mConfirmLabel == null)
                mConfirmLabel = mContext.getString(R.string.ok);
            final String cancelLabel;
            cancelLabel = this.mCancelLabel;
            if (mTitle == null)
                mTitle = "";
            if (mBody == null)
                mBody = "";
            return createInstance(mTitle, mBody, mConfirmLabel, cancelLabel, mTitleGravity, mMessageGravity, TYPE_CONFIRM);
        }
    }

    /**
     * Cancelling the dialog, such as by back press, reaches here and the listener gets onCancel;
     * the cancel button calls the listener itself because dismiss() does not route through this
     * method.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

        if (null != mListener)
            mListener.onCancel();
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        // Also runs when either button closes the dialog, so the listener gets onDisimis in those
        // cases too.
        super.onDismiss(dialog);
        if (null != mListener)
            mListener.onDisimis();
    }

    private static FragmentConfirmDialog createInstance(String title, String body, String ok, String cancel, int titleGravity, int bodyGravity, int type)
    {
        // Everything goes into the arguments so the framework can recreate the fragment from them;
        // the listener is not included.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("body", body);
        args.putString("cancel", cancel);
        args.putString("ok", ok);
        args.putInt("titleGravity", titleGravity);
        args.putInt("messageGravity", bodyGravity);
        args.putInt("type", type);

        FragmentConfirmDialog dialog = new FragmentConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        type = args.getInt("type");
        View v;
        // Any type other than the two constants falls back to the confirm layout.
        if(type == TYPE_CONFIRM)
        {
            v = inflater.inflate(R.layout.cux_v7_confirm_dialog, null, false);
        }
        else if(type == TYPE_ERROR)
        {
            v = inflater.inflate(R.layout.cux_v7_error_dialog, null, false);
        }
        else
        {
            v = inflater.inflate(R.layout.cux_v7_confirm_dialog, null, false);
        }

        title = (AppCompatTextView) v.findViewById(R.id.title);
        title.setText(args.getString("title"));
        // An empty title never sets VISIBLE, leaving whatever visibility the layout gives it.
        if (title.getText().length() > 0)
            title.setVisibility(View.VISIBLE);

        body = (AppCompatTextView) v.findViewById(R.id.body);
        body.setText(args.getString("body"));

        int titleGravity = args.getInt("titleGravity");
        title.setGravity(titleGravity);
        int messageGravity = args.getInt("messageGravity");
        body.setGravity(messageGravity);

        cancel = (CuxV2AccentedButton) v.findViewById(R.id.cancel);
        // A null cancel label hides the button with GONE, so it takes no space and only the ok
        // button shows.
        if (args.getString("cancel") != null)
        {
            cancel.setText(args.getString("cancel"));
            cancel.setVisibility(View.VISIBLE);
        }
        else
        {
            cancel.setVisibility(View.GONE);
        }
        okay = (CuxV2AccentedButton) v.findViewById(R.id.ok);
        okay.setText(args.getString("ok"));
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Dismisses first, then notifies, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (null != mListener)
                    mListener.onCancel();
            }
        });
        okay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                dismiss();
                if (null != mListener)
                    mListener.onOkay();
            }
        });

        return v;
    }

    @Override
    public void onResume()
    {
        android.view.WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        WindowManager wm = getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Width is the display width minus a 32 dp margin on each side; for instance, if
        // dpToPixel(32f) gives 96 on a 1080-pixel-wide screen, the window becomes 1080 - 192 = 888
        // pixels.
        params.width = size.x - UiUtils.dpToPixel(32f) * 2;

        // Written back because changes to the attributes object take effect through setAttributes.
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        thisDialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background lets the inflated layout supply the visible shape;
        // setTitle(null) clears the window title text.
        thisDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        thisDialog.setTitle(null);
        return thisDialog;
    }
}
