/*
 * Defines a profile navigation row with an on/off switch, built on the subtitle row type it
 * extends, which receives the title, optional icon, subtitle, subtitle visibility, click listener
 * and optional item id. Each constructor forwards its text and layout arguments to a superclass
 * constructor and then calls init to record the check listener and the switch's starting state. A
 * row gets either a click listener or a check-change listener: click-listener constructors store a
 * null check listener, and check-listener constructors pass null as the superclass click listener.
 * The code that draws the row reads the stored values back through the getters and uses
 * getDynamicRow for the row height.
 */
package com.tallavik.android.ui.activity.profilenav.databinding;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.CompoundButton;

import com.tallavik.android.ui.R;

public class ProfileNavItemSwitch extends ProfileNavItemSubtitle{
    /**
     * Non-null only when a CompoundButton.OnCheckedChangeListener constructor was used; otherwise
     * it stays null.
     */
    private CompoundButton.OnCheckedChangeListener mCheckListener;

    /**
     * The initializer runs after the superclass constructor returns but before the rest of this
     * class's constructor. That is why the overloads that pass checkedDefault to init read false
     * at that point.
     */
    private boolean checkedDefault = false;

    /**
     * Integer overloads take string resource ids and pass 0 as the icon argument. Passing a
     * literal null listener to any overload pair that differs only by listener type will not
     * compile until it is cast to one of the two interfaces.
     */
    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, View.OnClickListener listener) {
        super(context, titleRes, 0, subtitleRes, listener);
        init(null, checkedDefault);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, View.OnClickListener listener, boolean defaultValue) {
        super(context, titleRes, 0, subtitleRes, listener);
        init(null, defaultValue);
    }

    /**
     * Same as the three-argument click form, but the item id is forwarded to the superclass,
     * presumably so callers can tell rows apart.
     */
    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, View.OnClickListener listener, int itemId) {
        super(context, titleRes, 0, subtitleRes, listener, itemId);
        init(null, checkedDefault);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, View.OnClickListener listener, boolean defaultValue, int itemId) {
        super(context, titleRes, 0, subtitleRes, listener, itemId);
        init(null, defaultValue);
    }
    /**
     * The check listener is stored here rather than passed up, and the superclass gets null as its
     * click listener, so tapping the row itself has no click handler from this constructor.
     */
    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, CompoundButton.OnCheckedChangeListener listener) {
        super(context, titleRes, 0, subtitleRes, null);
        init(listener, checkedDefault);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, CompoundButton.OnCheckedChangeListener listener,boolean defaultValue) {
        super(context, titleRes, 0, subtitleRes, null);
        init(listener, defaultValue);
    }
    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, CompoundButton.OnCheckedChangeListener listener, int itemId) {
        super(context, titleRes, 0, subtitleRes, null, itemId);
        init(listener, checkedDefault);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, CompoundButton.OnCheckedChangeListener listener,boolean defaultValue, int itemId) {
        super(context, titleRes, 0, subtitleRes, null, itemId);
        init(listener, defaultValue);
    }

    /**
     * The explicit subtitleVisibility goes to the superclass, where isSubtitleVisible later
     * reports it and getDynamicRow picks a height from it.
     */
    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, boolean subtitleVisibility, View.OnClickListener listener) {
        super(context, titleRes, 0, subtitleRes, subtitleVisibility, listener);
        init(null, checkedDefault);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, boolean subtitleVisibility, View.OnClickListener listener, int itemId) {
        super(context, titleRes, 0, subtitleRes, subtitleVisibility, listener, itemId);
        init(null, checkedDefault);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, boolean subtitleVisibility, View.OnClickListener listener, boolean defaultValue) {
        super(context, titleRes, 0, subtitleRes, subtitleVisibility, listener);
        init(null, defaultValue);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, boolean subtitleVisibility, View.OnClickListener listener, boolean defaultValue, int itemId) {
        super(context, titleRes, 0, subtitleRes, subtitleVisibility, listener, itemId);
        init(null, defaultValue);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, boolean subtitleVisibility, CompoundButton.OnCheckedChangeListener listener) {
        super(context, titleRes, 0, subtitleRes, subtitleVisibility, null);
        init(listener, checkedDefault);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, boolean subtitleVisibility, CompoundButton.OnCheckedChangeListener listener, int itemId) {
        super(context, titleRes, 0, subtitleRes, subtitleVisibility, null, itemId);
        init(listener, checkedDefault);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, boolean subtitleVisibility, CompoundButton.OnCheckedChangeListener listener, boolean defaultValue) {
        super(context, titleRes, 0, subtitleRes, subtitleVisibility, null);
        init(listener, defaultValue);
    }

    public ProfileNavItemSwitch(Context context, int titleRes, int subtitleRes, boolean subtitleVisibility, CompoundButton.OnCheckedChangeListener listener, boolean defaultValue, int itemId) {
        super(context, titleRes, 0, subtitleRes, subtitleVisibility, null, itemId);
        init(listener, defaultValue);
    }

    /**
     * The arguments are accepted as iconRes, titleRes but passed to super as titleRes, iconRes,
     * which matches the superclass order used by the other integer overloads.
     */
    public ProfileNavItemSwitch(Context context, int iconRes, int titleRes, int subtitleRes, View.OnClickListener listener,boolean defaultValue) {
        super(context, titleRes, iconRes, subtitleRes, listener);
        init(null, defaultValue);
    }
    /**
     * Same as the previous overload, but with a check listener, so the superclass gets a null
     * click listener.
     */
    public ProfileNavItemSwitch(Context context, int iconRes, int titleRes, int subtitleRes, CompoundButton.OnCheckedChangeListener listener,boolean defaultValue) {
        super(context, titleRes, iconRes, subtitleRes, null);
        init(listener, defaultValue);
    }

    /**
     * SpannableString variants without a subtitleVisibility argument pass true to super.
     */
    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, View.OnClickListener listener) {
        super(title, subtitle, true, listener);
        init(null, checkedDefault);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, boolean subtitleVisibility, View.OnClickListener listener) {
        super(title, subtitle, subtitleVisibility, listener);
        init(null, checkedDefault);
    }

    /**
     * Superclass overloads that take an itemId use the order listener, visibility, itemId, while
     * those without one use visibility, listener. The arguments are reordered here to match.
     */
    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, View.OnClickListener listener, int itemId) {
        super(title, subtitle, listener, true, itemId);
        init(null, checkedDefault);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, boolean subtitleVisibility, View.OnClickListener listener, int itemId) {
        super(title, subtitle, listener, subtitleVisibility, itemId);
        init(null, checkedDefault);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, View.OnClickListener listener,boolean defaultValue) {
        super(title, subtitle, true, listener);
        init(null, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, boolean subtitleVisibility, View.OnClickListener listener, boolean defaultValue) {
        super(title, subtitle, subtitleVisibility, listener);
        init(null, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, View.OnClickListener listener,boolean defaultValue, int itemId) {
        super(title, subtitle, listener, true, itemId);
        init(null, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, boolean subtitleVisibility, View.OnClickListener listener,boolean defaultValue, int itemId) {
        super(title, subtitle, listener, subtitleVisibility, itemId);
        init(null, defaultValue);
    }

    /**
     * The SpannableString check-listener forms mirror the click forms, passing null as the click
     * listener to super.
     */
    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, CompoundButton.OnCheckedChangeListener listener) {
        super(title, subtitle, true, null);
        init(listener, checkedDefault);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, boolean subtitleVisibility, CompoundButton.OnCheckedChangeListener listener) {
        super(title, subtitle, subtitleVisibility, null);
        init(listener, checkedDefault);
    }

    /**
     * Uses the itemId superclass order, with null in the listener slot and true for visibility.
     */
    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, CompoundButton.OnCheckedChangeListener listener, int itemId) {
        super(title, subtitle, null, true, itemId);
        init(listener, checkedDefault);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, boolean subtitleVisibility, CompoundButton.OnCheckedChangeListener listener, int itemId) {
        super(title, subtitle, null, subtitleVisibility, itemId);
        init(listener, checkedDefault);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, CompoundButton.OnCheckedChangeListener listener, boolean defaultValue) {
        super(title, subtitle, true, null);
        init(listener, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, boolean subtitleVisibility, CompoundButton.OnCheckedChangeListener listener, boolean defaultValue) {
        super(title, subtitle, subtitleVisibility, null);
        init(listener, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, CompoundButton.OnCheckedChangeListener listener, boolean defaultValue, int itemId) {
        super(title, subtitle, null, true, itemId);
        init(listener, defaultValue);
    }

    public ProfileNavItemSwitch(SpannableString title, SpannableString subtitle, boolean subtitleVisibility, CompoundButton.OnCheckedChangeListener listener, boolean defaultValue, int itemId) {
        super(title, subtitle, null, subtitleVisibility, itemId);
        init(listener, defaultValue);
    }

    /**
     * The parameter shadows the field, so the this. qualifier is what writes the field. A null
     * listener is stored as given, with no default substituted.
     */
    private void init(CompoundButton.OnCheckedChangeListener listener, boolean checkedDefault) {
        this.checkedDefault = checkedDefault;
        this.mCheckListener = listener;
    }

    /**
     * Returns the row height in pixels: the big_row dimension when the inherited isSubtitleVisible
     * reports true, otherwise small_row. For example, a SpannableString row built without
     * subtitleVisibility passes true, so it gets big_row.
     */
    public int getDynamicRow() {
        int size = 0;
        if (isSubtitleVisible()){
            // getDimension returns a float already scaled for the display. The int cast drops the
            // fraction instead of rounding, so 48.75 becomes 48.
            size = (int) mContext.getResources().getDimension(R.dimen.big_row);
        } else {
            size = (int) mContext.getResources().getDimension(R.dimen.small_row);
        }
        return size;
    }

    /**
     * Null for rows built with a View.OnClickListener, so callers must check before attaching it
     * to a switch.
     */
    public CompoundButton.OnCheckedChangeListener getCheckListener() {
        return mCheckListener;
    }

    /**
     * The starting state recorded at construction. Nothing in this class updates it when the
     * switch is toggled.
     */
    public boolean isCheckedDefault() {
        return checkedDefault;
    }
}
