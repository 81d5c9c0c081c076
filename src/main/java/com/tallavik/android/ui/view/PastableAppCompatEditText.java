/*
 * Text field that reports two events to an optional PasteListener: a paste chosen from the text
 * context menu, and the delete key pressed while the field is empty. The delete event carries the
 * public index, so the listener can tell which field fired. On paste, the normal insertion runs
 * first; then the first clipboard item is read as text and forwarded.
 */
package com.tallavik.android.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Clipboard content is intercepted with onTextContextMenuItem() from TextView.java
 * and reported to a {@link PasteListener}.
 */
public class PastableAppCompatEditText extends AppCompatEditText
{
    /**
     * Set by the caller and passed back unchanged in onDeletePressAndEmpty.
     */
    public int index;

    public interface PasteListener
    {
        void onPaste(String pasteText);

        void onDeletePressAndEmpty(int index);
    }

    private PasteListener mPasteListener;

    public PastableAppCompatEditText(final Context context)
    {
        super(context);
    }

    public PastableAppCompatEditText(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PastableAppCompatEditText(final Context context, final AttributeSet attrs,
                                     final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        int count = getText().toString().length();
        // On an empty field, DEL returns true even with no listener, so the key is consumed and
        // the superclass never sees it.
        if (keyCode == KeyEvent.KEYCODE_DEL && count == 0)
        {
            if (mPasteListener != null)
                mPasteListener.onDeletePressAndEmpty(index);
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTextContextMenuItem(final int id)
    {
        // Runs the default action first, so pasted text is already in this field when the listener
        // hears about it.
        final boolean consumed = super.onTextContextMenuItem(id);
        switch (id)
        {
            case android.R.id.paste:

                ClipboardManager clipboard = (ClipboardManager)
                        getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData abc = clipboard.getPrimaryClip();
                // Only the first clip item is read; coerceToText turns non-text items such as URIs
                // into text.
                ClipData.Item item = abc.getItemAt(0);
                // Styled text is reported as plain text via toString; other CharSequence types,
                // such as a SpannedString, match neither branch and are not reported.
                if (item.coerceToText(getContext()) instanceof SpannableString)
                {
                    SpannableString s = (SpannableString) item.coerceToText(getContext());
                    if (mPasteListener != null)
                        mPasteListener.onPaste(s.toString());
                } else if (item.coerceToText(getContext()) instanceof String)
                {
                    String s = (String) item.coerceToText(getContext());
                    if (mPasteListener != null)
                        mPasteListener.onPaste(s);
                }
                break;
            default:
                return consumed;
        }
        // A paste always reports true, whatever the superclass returned.
        return true;
    }

    public void setPasteListener(PasteListener pasteListener)
    {
        mPasteListener = pasteListener;
    }
}
