/*
 * Builds a collapsible-looking panel from an inflated layout that holds a clickable title row, an
 * arrow and a subtext view. Title and subtext come from the ExpandableText XML attributes at
 * construction or from the setters later, and both fields and views are updated together. Each
 * time the subtext text is set, a one-shot pre-draw listener records the subtext's laid-out pixel
 * height into subtextHeight.
 */
package com.tallavik.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.ui.R;

public class ExpandableText extends FrameLayout
{
    private AppCompatTextView title;
    private AppCompatTextView subtext;
    private View titleParent;
    public String mSubtext;
    public String mTitle;
    private View arrowGreen;
    /**
     * Stays 0 until a pre-draw pass sees the subtext with a positive height; it is captured again
     * after each setSubtext call.
     */
    private double subtextHeight = 0;
    private boolean isOpen = true;

    public ExpandableText(Context context)
    {
        super(context);
        init(null, 0);
    }

    public ExpandableText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public ExpandableText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Sets the text first and then registers the listener, so the height captured is that of the
     * new text once it has been laid out.
     */
    public void setSubtext(String adventure)
    {
        mSubtext = adventure;
        subtext.setText(mSubtext);
        ViewTreeObserver vto = subtext.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // A height of 0 means no usable layout yet; the listener stays registered and
                // retries on the next pre-draw, and returning true lets drawing continue.
                if (subtext.getHeight() > 0)
                {
                    subtextHeight = subtext.getHeight();
                    // Removal uses a freshly fetched observer, because one obtained before the
                    // view attached may no longer be alive afterwards.
                    subtext.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    public void setTitle(String title)
    {
        mTitle = title;
        this.title.setText(mTitle);
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this FrameLayout, so
     * the findViewById lookups below must come after it.
     */
    private void init(AttributeSet attrs, int defStyle)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.cux_expandable_view, this);
        title = findViewById(R.id.title);
        arrowGreen = findViewById(R.id.arrowGreen);
        arrowGreen.setRotation(90f);
        titleParent = findViewById(R.id.titleParent);
        titleParent.setOnClickListener(v ->
        {
        });

        subtext = findViewById(R.id.subText);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ExpandableText, defStyle, 0
        );
        // Attributes only override when present; an absent one leaves the layout's own text and a
        // null field.
        if (a.hasValue(R.styleable.ExpandableText_title))
        {
            mTitle = a.getString(
                    R.styleable.ExpandableText_title);
            title.setText(mTitle);
        }
        if (a.hasValue(R.styleable.ExpandableText_subtext))
        {
            mSubtext = a.getString(
                    R.styleable.ExpandableText_subtext);
            subtext.setText(mSubtext);
        }
        // The TypedArray must be recycled once read, so every value is taken out before this call.
        a.recycle();
        // Same height capture as in setSubtext, covering text supplied through XML.
        ViewTreeObserver vto = subtext.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                if (subtext.getHeight() > 0)
                {
                    subtextHeight = subtext.getHeight();
                    subtext.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }
}
