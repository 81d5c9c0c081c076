/*
 * A FrameLayout button that inflates the grey 14dp layout into itself and drives a label, a
 * progress spinner and an optional background view found there. Construction reads text, color,
 * size and caps attributes, inflates, binds the children, applies the cached values and saves the
 * first child's background. showProgress disables the button, hides the label under the spinner
 * and makes that background transparent; reset turns it back on and restores the saved drawable.
 * The text setters cache values in fields and forward them to the label once it is bound.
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

public class CuxV2GreyButton14dp extends FrameLayout {

    /**
     * Plain characters of the label; spans given to setText are dropped here, so getText returns
     * plain text.
     */
    private String mText;
    /**
     * Label color, white unless the textColor attribute or setTextColor sets another.
     */
    private int mTextColor = Color.WHITE;
    /**
     * Label size; pixels once init has run, or the raw value last given to setTextSize.
     */
    private float mTextSize = 0;

    AppCompatTextView mTextView;
    MaterialProgressBar progress;
    ViewGroup parent;
    /**
     * Background of the first inflated child as found in init; reset puts it back after
     * showProgress cleared it.
     */
    Drawable lastBgDrawable;
    /**
     * Null when the layout has no backgroundToAnimate id, in which case both animations do
     * nothing.
     */
    View backgroundToAnimate;

    private boolean previousEnabledStated = false;

    public CuxV2GreyButton14dp(Context context) {
        super(context);
        init(null, 0);
    }

    public CuxV2GreyButton14dp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CuxV2GreyButton14dp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // The listener is attached to the inner label, which receives the taps.
        mTextView.setOnClickListener(l);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // Disabled means half opacity; init uses the same 0.5 if the view starts disabled.
            setAlpha(.5f);
        }
        else {
            setAlpha(1f);
        }
        mTextView.setEnabled(enabled);
    }

    public void showProgress() {
        previousEnabledStated = isEnabled();
        // Also sets alpha to 0.5 and disables the label, so no clicks get through while loading.
        setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the label's space, so the button size stays fixed
        // during progress.
        mTextView.setVisibility(View.INVISIBLE);
        // parent is this view, so the first inflated child loses its background until reset.
        parent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
    }
    public void reset() {
        // Always finishes enabled at full opacity, whatever the state before showProgress.
        setEnabled(true);
        progress.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
        parent.getChildAt(0).setBackground(lastBgDrawable);
    }

    public void animateShrinkBackground(long duration, long delay) {
        if (backgroundToAnimate == null) return; // Don't throw error if this is null
        // Width scales from 1 to 0.5 about the centre with height unchanged: a 120px wide view
        // narrows to 60px, 30px in from each edge.
        ScaleAnimation fadeInAnimation = new ScaleAnimation(1f, 0.5f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Both values are in milliseconds; no fill-after is set, so the view snaps back to full
        // width afterwards.
        fadeInAnimation.setStartOffset(delay);
        fadeInAnimation.setDuration(duration);
        fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        backgroundToAnimate.startAnimation(fadeInAnimation);
    }

    public void animateGrowBackground(long duration, long delay) {
        if (backgroundToAnimate == null) return; // Don't throw error if this is null
        // Width goes from half to full about the centre, so a 120px view starts at 60px.
        ScaleAnimation fadeInAnimation = new ScaleAnimation(0.5f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fadeInAnimation.setStartOffset(delay);
        fadeInAnimation.setDuration(duration);
        fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        backgroundToAnimate.startAnimation(fadeInAnimation);
    }

    public void whiteProgress() {
        // Gives the spinner a single white tint for every state.
        progress.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
    }

    /**
     * Inflating with a root attaches the layout and returns the root, so parent is this button;
     * init runs this before looking up children.
     */
    public void initView() {
        // inflate a layout
        parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cux_v2_cv_grey_button14dp, this);
    }

    public String getText() {
        return mText;
    }

    public void setText(final int resId) {
        // The resource string is resolved at call time for the current configuration.
        mText = getContext().getString(resId);
        if (mTextView != null) {
            mTextView.setText(mText);
        }
    }

    public void setText(final SpannableString ss) {
        mText = ss.toString();
        if (mTextView != null) {
            mTextView.setText(ss);
        }
    }

    public void setText(final String text) {
        mText = text;
        if (mTextView != null) {
            mTextView.setText(mText);
        }
    }

    public void setTextColor(final int color) {
        mTextColor = color;
        if (mTextView != null) {
            mTextView.setTextColor(mTextColor);
        }
    }

    /**
     * TextView.setTextSize(float) takes the value in sp, so 12 here means 12sp.
     */
    public void setTextSize(final float textSize) {
        mTextSize = textSize;
        if (mTextView != null) {
            mTextView.setTextSize(mTextSize);
        }
    }

    /**
     * Runs in a fixed order: read and recycle attributes, inflate, find children, then apply the
     * stored text, color, size and caps to the label.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CuxV2AccentedButton, defStyle, 0);
        mText = a.getString(R.styleable.CuxV2AccentedButton_text);
        mTextColor = a.getColor(R.styleable.CuxV2AccentedButton_textColor, mTextColor);
        // getDimension gives pixels; absent or zero falls back to 16sp, converted to pixels.
        mTextSize = a.getDimension(R.styleable.CuxV2AccentedButton_textSize, 0);
        // For example, at a scaled density of 1.5 the fallback is 16 × 1.5 = 24px.
        if (mTextSize == 0) {
            mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, getResources().getDisplayMetrics());
        }
        boolean isAllCaps = a.getBoolean(R.styleable.CuxV2AccentedButton_textBigCaps, false);
        a.recycle();

        // init View
        initView();

        backgroundToAnimate = this.findViewById(R.id.backgroundToAnimate);
        progress = parent.findViewById(R.id.progress);
        // The label is used directly below, so the layout must provide the id textView.
        mTextView = parent.findViewById(R.id.textView);

        if (!isEnabled()) {
            setAlpha(.5f);
        }
        mTextView.setAllCaps(isAllCaps);
        mTextView.setText(mText);
        mTextView.setTextColor(mTextColor);
        // Set in pixels because mTextSize holds a pixel value from getDimension or applyDimension.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

        if (lastBgDrawable == null) {
            // Only filled while null, so it keeps the background from before any progress change.
            lastBgDrawable = parent.getChildAt(0).getBackground();
        }
    }

}
