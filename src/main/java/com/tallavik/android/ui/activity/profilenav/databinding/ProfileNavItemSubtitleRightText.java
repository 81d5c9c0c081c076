/*
 * Subtitle row that also carries a right-hand text. Every constructor chains to the drawable form,
 * which builds the base row, then sets the icon, then stores the subtitle and right text.
 */
package com.tallavik.android.ui.activity.profilenav.databinding;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

public class ProfileNavItemSubtitleRightText extends ProfileNavItemSubtitle {

    private boolean isSubtitleVisible;
    private SpannableString rightText;


    public ProfileNavItemSubtitleRightText(SpannableString title, SpannableString subtitle, SpannableString rightText, View.OnClickListener listener) {
        // -1 equals DEFAULT_ID.
        this(title , subtitle , rightText , listener , -1);
    }
    public ProfileNavItemSubtitleRightText(SpannableString title, SpannableString subtitle, SpannableString rightText, View.OnClickListener listener , int id) {
        this(null, title , subtitle , rightText , listener , id);
    }

    public ProfileNavItemSubtitleRightText(Drawable drawable, SpannableString title, SpannableString subtitle, SpannableString rightText, View.OnClickListener listener , int id) {
        // The base flag is true only for a non-empty subtitle, while init below sets this class's
        // own flag from non-null alone; an empty subtitle therefore gives false in the base flag
        // but true from isSubtitleVisible here.
        super(title, subtitle, listener, !TextUtils.isEmpty(subtitle) , id);

        // isIconVisible keeps the false that the base constructor set from its null icon.
        setIconDrawable(drawable);

        init(subtitle, rightText);

    }

    /**
     * Overwrites subtitle even with null, unlike the parent's init.
     */
    private void init(SpannableString  subtitle , SpannableString rightText) {
        this.subtitle = subtitle;
        this.rightText = rightText;
        isSubtitleVisible = subtitle != null;
    }

    @Override
    public boolean isSubtitleVisible() {
        return isSubtitleVisible;
    }

    @Override
    public SpannableString  getSubtitle() {
        return subtitle;
    }

    public SpannableString getRightText() {
        return rightText;
    }

}
