/*
 * A compound button built from an inflated layout with a background view, a progress bar and a
 * text view. init reads styled attributes for the text (content, colour, size, caps, max lines,
 * ellipsize, side margin), inflates the layout and applies them. Clicks and the enabled state are
 * forwarded to the inner text view. showProgress swaps the text for the spinner and clears the
 * background, and reset restores both. init must have completed before setEnabled, showProgress,
 * reset or setOnClickListener, since they dereference the inflated views.
 */
package com.tallavik.android.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.ui.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CuxV2AccentedButton extends FrameLayout {

    /**
     * The inflate call uses this view as root and attaches to it, so it returns this view;
     * getChildAt(0) is therefore the first view the layout added.
     */
    ViewGroup parent;

    private String mText;
    private int mTextColor = Color.WHITE;
    private float mTextSize = 0;
    private boolean previousEnabledStated = false;
    /**
     * Integer.MAX_VALUE leaves the line count effectively unlimited.
     */
    private int mTextMaxLines = Integer.MAX_VALUE;
    private int mTextEllipsize = 0;
    // none = 0, start = 1, middle = 2, end = 3, marquee = 4
    private int mTextHorizontalMargin = 0;
    AppCompatTextView mTextView;
    MaterialProgressBar progress;

    /**
     * Background of the first inflated child, captured once in init so reset can restore it after
     * showProgress replaced it with a transparent colour.
     */
    Drawable lastBgDrawable;

    public CuxV2AccentedButton(Context context) {
        super(context);
        init(null, 0);
    }

    public CuxV2AccentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CuxV2AccentedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes on the inner text view, so only taps on the text view trigger it; this
        // requires init to have assigned mTextView.
        mTextView.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The disabled look is a 50% alpha on the whole frame, including background and progress.
        if (!enabled) setAlpha(0.5f);
        else setAlpha(1.0f);
        mTextView.setEnabled(enabled);
    }

    public void showProgress() {
        // Records the enabled state before disabling, so taps on the text view are blocked while
        // the spinner shows.
        previousEnabledStated = isEnabled();
        setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the text view's space, so the button does not change
        // size while loading.
        mTextView.setVisibility(View.INVISIBLE);
        parent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
    }

    public void reset() {
        // Always re-enables, whatever the state was before showProgress.
        setEnabled(true);
        progress.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
        parent.getChildAt(0).setBackground(lastBgDrawable);
    }

    View backgroundToAnimate;

    public void animateShrinkBackground(long duration, long delay) {
        // The field is null when the inflated layout has no view with that id, and then nothing
        // animates.
        if (backgroundToAnimate != null) {
            // Scales only the X axis from full to half width around the view's centre, e.g. 300px
            // becomes 150px with 75px freed on each side. Without fillAfter, the view snaps back
            // to full size when the animation ends.
            final ScaleAnimation scaleAnimation =
                    new ScaleAnimation(1, 0.5f,
                            1, 1,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setStartOffset(delay);
            scaleAnimation.setDuration(duration);
            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            backgroundToAnimate.startAnimation(scaleAnimation);
        }
    }

    public void animateGrowBackground(long duration, long delay) {
        if (backgroundToAnimate != null) {
            // Mirror of the shrink: X grows from half to full width around the centre, after the
            // given start delay.
            final ScaleAnimation scaleAnimation =
                    new ScaleAnimation(0.5f, 1,
                            1, 1,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setStartOffset(delay);
            scaleAnimation.setDuration(duration);
            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            backgroundToAnimate.startAnimation(scaleAnimation);
        }
    }

    public void whiteProgress() {
        // Tints the progress indicator white regardless of its styled colour.
        progress.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
    }

    public void initView() {
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_accented_button, this);
    }

    public String getText() {
        return mText;
    }

    public void setText(int resId) {
        // mText keeps a plain copy so getText works even before the text view exists.
        mText = getContext().getString(resId);
        if (mTextView != null)
            mTextView.setText(mText);
    }

    public void setText(SpannableString text) {
        // mText keeps only the characters, while the text view receives the spans.
        mText = text.toString();
        if (mTextView != null)
            mTextView.setText(text);
    }

    public void setText(String text) {
        mText = text;
        if (mTextView != null)
            mTextView.setText(text);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        if (mTextView != null)
            mTextView.setTextColor(color);
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
        // TextView.setTextSize(float) reads the value as sp, whereas init applies mTextSize as
        // pixels, so mTextSize holds whichever unit was last passed.
        if (mTextView != null)
            mTextView.setTextSize(textSize);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().getApplicationContext().obtainStyledAttributes(
                attrs, R.styleable.CuxV2AccentedButton, defStyle, 0);

        mText = a.getString(R.styleable.CuxV2AccentedButton_text);
        mTextColor = a.getColor(R.styleable.CuxV2AccentedButton_textColor,
                mTextColor);
        // getDimension returns pixels already scaled for density.
        mTextSize = a.getDimension(R.styleable.CuxV2AccentedButton_textSize, 0);
        // A missing or zero size falls back to 16sp, converted here to pixels.
        if (mTextSize == 0) mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        boolean bigCaps = a.getBoolean(R.styleable.CuxV2AccentedButton_textBigCaps, false);
        mTextMaxLines = a.getInt(R.styleable.CuxV2AccentedButton_textMaxLines, Integer.MAX_VALUE);
        mTextEllipsize = a.getInt(R.styleable.CuxV2AccentedButton_textEllipsize, 0);
        // The cast drops any fractional pixel of the margin.
        mTextHorizontalMargin = (int) a.getDimension(R.styleable.CuxV2AccentedButton_textHorizontalMargin, 0);
        // The TypedArray must not be read after recycle, so every attribute is copied into fields
        // first.
        a.recycle();

        initView();
        // Called on this view, which is also the inflation root, so it finds the same views as
        // parent.findViewById.
        backgroundToAnimate = findViewById(R.id.backgroundToAnimate);
        progress = parent.findViewById(R.id.progress);
        mTextView = parent.findViewById(R.id.textView);

        // A view created disabled gets the faded look here, because setEnabled is not called
        // during init.
        if (!isEnabled()) setAlpha(0.5f);

        mTextView.setAllCaps(bigCaps);
        mTextView.setText(mText);
        mTextView.setTextColor(mTextColor);
        // Pixel units because mTextSize was already converted, e.g. the 16sp fallback at density 2
        // gives 32px.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTextView.setMaxLines(mTextMaxLines);

        if (lastBgDrawable == null)
            lastBgDrawable = parent.getChildAt(0).getBackground();

        // Values outside 1–4 match no case and leave the text view's ellipsize unchanged.
        if (mTextEllipsize != 0) {
            switch (mTextEllipsize) {
                case 1:
                    mTextView.setEllipsize(TextUtils.TruncateAt.START);
                    break;
                case 2:
                    mTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    break;
                case 3:
                    mTextView.setEllipsize(TextUtils.TruncateAt.END);
                    break;
                case 4:
                    mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    break;
            }
        }

        if (mTextHorizontalMargin != 0) {
            // Replaces any layout params from the inflated layout with MATCH_PARENT in both
            // directions plus equal side margins. For example, 24px margins on a 300px button
            // leave 252px for the text.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setMargins(mTextHorizontalMargin, 0, mTextHorizontalMargin, 0);
            mTextView.setLayoutParams(params);
        }
    }
}
