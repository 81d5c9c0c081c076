/*
 * A compound button with the same inflated parts and progress behaviour as the accented button,
 * built from its own layout. init reads only text, colour, size and caps from the shared styleable
 * and applies them to the inner text view. setOnClickListener puts the listener on the frame until
 * the text view exists and on the text view afterwards. setEnabled, showProgress and reset
 * dereference the inflated views, so they need init to have run.
 */
package com.tallavik.android.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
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

public class CuxV2AccentedButtonOverridable extends FrameLayout {

    /**
     * The inflate call attaches to this view and returns it, so getChildAt(0) is the first view
     * the layout added.
     */
    ViewGroup parent;

    private String mText;
    private int mTextColor = Color.WHITE;
    private float mTextSize = 0;
    private boolean previousEnabledStated = false;
    AppCompatTextView mTextView;
    MaterialProgressBar progress;

    /**
     * Background of the first inflated child, captured in init and put back by reset after
     * showProgress set it transparent.
     */
    Drawable lastBgDrawable;

    public CuxV2AccentedButtonOverridable(Context context) {
        super(context);
        init(null, 0);
    }

    public CuxV2AccentedButtonOverridable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CuxV2AccentedButtonOverridable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks are handled by the inner text view, not by this frame, once it exists.
        if (mTextView == null) {
            // Before init has assigned mTextView, the listener is registered on the frame itself.
            super.setOnClickListener(l);
            return;
        }
        mTextView.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) setAlpha(0.5f);
        else setAlpha(1.0f);
        // Unlike setOnClickListener, there is no null check, so this needs init to have run.
        mTextView.setEnabled(enabled);
    }

    public void showProgress() {
        // Captures the enabled state and then disables, so the text view stops taking clicks while
        // loading.
        previousEnabledStated = isEnabled();
        setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the text view's space, so the button keeps its size during progress.
        mTextView.setVisibility(View.INVISIBLE);
        parent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
    }

    public void reset() {
        // Re-enables unconditionally and hides the spinner with GONE.
        setEnabled(true);
        progress.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
        parent.getChildAt(0).setBackground(lastBgDrawable);
    }

    View backgroundToAnimate;

    public void animateShrinkBackground(long duration, long delay) {
        if (backgroundToAnimate != null) {
            // Scales X from full to half width around the centre with Y fixed; the view returns to
            // full size when the animation ends.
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
            // Grows X from half to full width around the centre after the given start delay.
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
        progress.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
    }

    public void initView() {
        // Inflates the overridable layout variant into this view; the ids looked up in init must
        // exist in it.
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_accented_button_overridable, this);
    }

    public String getText() {
        return mText;
    }

    public void setText(int resId) {
        mText = getContext().getString(resId);
        if (mTextView != null)
            mTextView.setText(mText);
    }

    public void setText(SpannableString text) {
        // The text view keeps the spans, while mText stores only the characters.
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
        // The value is interpreted as sp by TextView.setTextSize(float), unlike init's pixel size.
        if (mTextView != null)
            mTextView.setTextSize(textSize);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CuxV2AccentedButton, defStyle, 0);

        mText = a.getString(R.styleable.CuxV2AccentedButton_text);
        mTextColor = a.getColor(R.styleable.CuxV2AccentedButton_textColor,
                mTextColor);
        // getDimension gives density-scaled pixels; an absent attribute yields 0.
        mTextSize = a.getDimension(R.styleable.CuxV2AccentedButton_textSize, 0);
        // A zero or absent size falls back to 16sp, converted here to pixels.
        if (mTextSize == 0) mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        boolean bigCaps = a.getBoolean(R.styleable.CuxV2AccentedButton_textBigCaps, false);
        a.recycle();

        initView();
        backgroundToAnimate = findViewById(R.id.backgroundToAnimate);
        progress = parent.findViewById(R.id.progress);
        mTextView = parent.findViewById(R.id.textView);

        // A view created disabled gets the faded look here, since setEnabled is not called during
        // init.
        if (!isEnabled()) setAlpha(0.5f);

        mTextView.setAllCaps(bigCaps);
        mTextView.setText(mText);
        mTextView.setTextColor(mTextColor);
        // Pixel units match the converted mTextSize, e.g. 16sp at density 3 becomes 48px.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

        // Captured once after inflation so later showProgress and reset calls restore the layout's
        // own background.
        if (lastBgDrawable == null)
            lastBgDrawable = parent.getChildAt(0).getBackground();
    }
}
