/*
 * Feeds a RecyclerView with profile navigation rows, turning each ProfileNavItem in mNavItems into
 * one of ten row layouts. getItemViewType maps an item's class to a type constant, and
 * onCreateViewHolder inflates the layout and holder for that type. onBindViewHolder casts the
 * holder back, pushes the item's title, subtitle, icon and elevation into it through setData, and
 * attaches the item's click listeners. Most holders' setData store the holder into the item's
 * viewHolder field. The add, remove and clear methods edit mNavItems and send the matching change
 * notification, and any id other than -1 must be unique among items.
 */
package com.tallavik.android.ui.activity.profilenav;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItem;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemHeader;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemLeftIcon;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemRazerIdWebsite;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemRightIcon;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemSignout;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemSpacer;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemSubtitle;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemSubtitleRightText;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemSwitch;

import java.util.ArrayList;

/**
 * Items keep insertion order in mNavItems, so list index equals adapter position; the id stored in
 * each item is a separate key used only by the lookup and duplicate checks.
 */
public class ProfileNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Common base for every row holder so any row can be filled the same way; each subclass turns
     * the setters its layout has no view for into empty methods. Being a non-static inner class,
     * each holder is tied to its adapter instance.
     */
    public abstract class ProfileNavViewHolder extends RecyclerView.ViewHolder
    {
        public ProfileNavViewHolder(View itemView)
        {
            super(itemView);
        }

        /**
         * setData is the entry point onBindViewHolder uses; the other setters are mostly called
         * from inside each subclass's setData.
         */
        public abstract void setTitle(SpannableString title);
        public abstract void setSubTitleVisible(boolean value);
        public abstract void setSubText(SpannableString subText);
        public abstract void setElevation(float elevation);
        public abstract void setIcon(Drawable icon);
        public abstract void setData(ProfileNavItem data);
        public abstract View getRootView();
    }

    private static final int TYPE_CUSTOM_OFFSET = 100;

    /**
     * Values returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; a new row kind needs a case in all three methods.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_SUBTITLE = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_SPACER = 3;
    private static final int TYPE_SIGNOUT = 4;
    private static final int TYPE_SWITCH = 5;
    private static final int TYPE_NORMAL_RIGHT_ICON = 6;
    private static final int TYPE_NORMAL_LEFT_ICON = 7;
    private static final int TYPE_RAZERID_WEBSITE = 8;
    private static final int TYPE_3_TEXT = 9;

    /**
     * Backing list for every row. It is public, so code that changes it directly rather than
     * through addItem, addItemAt, removeItem or clear has to send the RecyclerView change
     * notification itself.
     */
    public ArrayList<ProfileNavItem> mNavItems = new ArrayList<>();
    /**
     * Pixel paddings shared by every adapter instance, filled on the first onCreateViewHolder and
     * later read by NormalViewHolder.setData to indent the label.
     */
    static int profile_nav_item_title_padding_left_round;
    static int profile_nav_item_title_padding_left;
    static int profile_nav_item_padding;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Paddings are read from resources once and cached for all view holders
        if (profile_nav_item_title_padding_left_round == 0 ||
                profile_nav_item_title_padding_left == 0 ||
                profile_nav_item_padding == 0)
        {
            // A dimension that resolves to zero keeps the condition true, so all three are reread
            // on every creation. getDimension returns a float and the int cast truncates, e.g.
            // 15.75 px becomes 15.
            profile_nav_item_title_padding_left_round =
                    (int) parent.getResources().getDimension(R.dimen.profile_nav_item_title_padding_left_round);
            profile_nav_item_title_padding_left =
                    (int) parent.getResources().getDimension(R.dimen.profile_nav_item_title_padding_left);
            profile_nav_item_padding =
                    (int) parent.getResources().getDimension(R.dimen.profile_nav_item_padding);
        }

        // Each type gets its own layout and holder class; getItemViewType only yields the ten
        // constants handled here, so the final null is not reached through it.
        switch (viewType)
        {
            case TYPE_NORMAL:
                return new ProfileNavAdapter.NormalViewHolder(inflater.inflate(R.layout.cux_profile_nav_item, parent, false));
            case TYPE_NORMAL_LEFT_ICON:
                return new ProfileNavAdapter.LeftIconViewHolder(inflater.inflate(R.layout.cux_profile_nav_item_left_small_icon, parent, false));
            case TYPE_NORMAL_RIGHT_ICON:
                return new ProfileNavAdapter.RightIconViewHolder(inflater.inflate(R.layout.cux_profile_nav_item_right_icon, parent, false));
            case TYPE_SUBTITLE:
                return new ProfileNavAdapter.SubtitleViewHolder(inflater.inflate(R.layout.cux_profile_nav_item_subtitle, parent, false));
            case TYPE_3_TEXT:
                return new ProfileNavAdapter.ThreeTextViewHolder(inflater.inflate(R.layout.cux_profile_nav_item_subtitle_right_text, parent, false));
            case TYPE_HEADER:
                return new ProfileNavAdapter.HeaderViewHolder(inflater.inflate(R.layout.cux_profile_nav_item_header, parent, false));
            case TYPE_SPACER:
                return new ProfileNavAdapter.SpacerViewHolder(inflater.inflate(R.layout.cux_profile_nav_item_spacer, parent, false));
            case TYPE_SIGNOUT:
                return new ProfileNavAdapter.SignoutViewHolder(inflater.inflate(R.layout.cux_profile_nav_item_signout, parent, false));
            case TYPE_SWITCH:
                return new ProfileNavAdapter.SwitchViewHolder(inflater.inflate(R.layout.cux_profile_nav_item_switch, parent, false));
            case TYPE_RAZERID_WEBSITE:
                return new ProfileNavAdapter.RazerIdWebsiteHolder(inflater.inflate(R.layout.cux_profile_nav_item_razer_id_website, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position)
    {
        // The type is recomputed from the same item, so the cast in each case matches the holder
        // that onCreateViewHolder built for that type.
        ProfileNavItem pni = mNavItems.get(position);

        switch (getItemViewType(position))
        {
            case TYPE_NORMAL:
                ProfileNavAdapter.NormalViewHolder normalViewHolder = (ProfileNavAdapter.NormalViewHolder) holder;
                normalViewHolder.setData(pni);
                // The listener is set on every bind, so a recycled row never keeps the previous
                // item's listener; a null listener clears it.
                normalViewHolder.root.setOnClickListener(pni.getListener());
                break;
            case TYPE_NORMAL_LEFT_ICON:
                ProfileNavAdapter.LeftIconViewHolder leftIconViewHolder = (ProfileNavAdapter.LeftIconViewHolder) holder;
                leftIconViewHolder.setData(pni);
                leftIconViewHolder.getRootView().setOnClickListener(pni.getListener());
                break;
            case TYPE_NORMAL_RIGHT_ICON:
                ProfileNavAdapter.RightIconViewHolder ric = (ProfileNavAdapter.RightIconViewHolder) holder;
                ric.setData(pni);
                ric.getRootView().setOnClickListener(pni.getListener());
                break;
            case TYPE_3_TEXT:
                ProfileNavAdapter.ThreeTextViewHolder svh3 = (ProfileNavAdapter.ThreeTextViewHolder) holder;
                // getItemViewType only returns this type for ProfileNavItemSubtitleRightText, so
                // this cast holds.
                svh3.setData((ProfileNavItemSubtitleRightText) pni);
                svh3.getRootView().setOnClickListener(pni.getListener());
                break;
            case TYPE_SUBTITLE:
                ProfileNavAdapter.SubtitleViewHolder svh = (ProfileNavAdapter.SubtitleViewHolder) holder;
                svh.setData((ProfileNavItemSubtitle) pni);
                svh.getRootView().setOnClickListener(pni.getListener());
                break;
            case TYPE_HEADER:
                // Header and spacer rows get no click listener.
                ProfileNavAdapter.HeaderViewHolder hvh = (ProfileNavAdapter.HeaderViewHolder) holder;
                hvh.setData(pni);
                break;
            case TYPE_SPACER:
                ProfileNavAdapter.SpacerViewHolder svh2 = (ProfileNavAdapter.SpacerViewHolder) holder;
                svh2.setData(pni);
                break;
            case TYPE_SIGNOUT:
                ((ProfileNavAdapter.SignoutViewHolder) holder).getRootView().setOnClickListener(pni.getListener());
                break;
            case TYPE_SWITCH:
                ProfileNavAdapter.SwitchViewHolder switchViewHolder = (ProfileNavAdapter.SwitchViewHolder) holder;
                ProfileNavItemSwitch pnis = (ProfileNavItemSwitch) pni;
                switchViewHolder.setData(pnis);
                // With a row listener the switch itself is made unclickable so a tap anywhere on
                // the row reaches that listener; without one the row listener is cleared and the
                // switch handles taps itself.
                if (pni.getListener() != null)
                {
                    switchViewHolder.getSwitch().setClickable(false);
                    switchViewHolder.getRootView().setOnClickListener(pni.getListener());
                }
                else
                {
                    switchViewHolder.getSwitch().setClickable(true);
                    switchViewHolder.getRootView().setOnClickListener(null);
                }
                // A check listener makes the switch clickable again even when a row listener
                // exists, so with both set a tap on the switch toggles it and fires the check
                // listener while the rest of the row fires the row listener.
                if (pnis.getCheckListener() != null)
                {
                    switchViewHolder.getSwitch().setClickable(true);
                    // SwitchViewHolder.setData has already attached this same listener after
                    // restoring the checked state.
                    switchViewHolder.getSwitch().setOnCheckedChangeListener(pnis.getCheckListener());
                }
                break;
            case TYPE_RAZERID_WEBSITE:
                ProfileNavAdapter.RazerIdWebsiteHolder razerIdWebsiteHolder = (ProfileNavAdapter.RazerIdWebsiteHolder) holder;
                // The listener goes on an inner view of the row, not on the row root.
                razerIdWebsiteHolder.getGotoRazerId().setOnClickListener(pni.getListener());
                break;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null item, or one matching none of the classes below, is shown as TYPE_NORMAL. The
        // checks run in order and the first match wins, so a class that extends another checked
        // class must be tested before it.
        ProfileNavItem pni = mNavItems.get(position);

        if (pni != null)
        {
            if(pni instanceof ProfileNavItemRightIcon)
            {
                return TYPE_NORMAL_RIGHT_ICON;
            }
            else if(pni instanceof ProfileNavItemSubtitleRightText)
            {
                return TYPE_3_TEXT;
            }
            else if(pni instanceof ProfileNavItemLeftIcon)
            {
                return TYPE_NORMAL_LEFT_ICON;
            }
            else if (pni instanceof ProfileNavItemSubtitle && !(pni instanceof ProfileNavItemSwitch))
            {
                return TYPE_SUBTITLE;
            }
            else if (pni instanceof ProfileNavItemHeader)
            {
                return TYPE_HEADER;
            }
            else if (pni instanceof ProfileNavItemSpacer)
            {
                return TYPE_SPACER;
            }
            else if (pni instanceof ProfileNavItemSignout)
            {
                return TYPE_SIGNOUT;
            }
            else if (pni instanceof ProfileNavItemSwitch)
            {
                return TYPE_SWITCH;
            }
            else if (pni instanceof ProfileNavItemRazerIdWebsite)
            {
                return TYPE_RAZERID_WEBSITE;
            }
        }

        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount()
    {
        return mNavItems.size();
    }

    public void clear()
    {
        // The size is read before clearing so the removal range covers the old rows, e.g. 5 items
        // give notifyItemRangeRemoved(0, 5).
        int size = mNavItems.size();
        mNavItems.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addItem(ProfileNavItem newItem)
    {
        // Id -1 is the default and may repeat; any other id is checked against every current item
        // with a linear scan, and a clash throws before the list changes.
        if (newItem.getId() != -1)
        {
            for (ProfileNavItem pni : mNavItems)
            {
                if (pni.getId() == newItem.getId())
                {
                    throw new IllegalArgumentException("Adding ProfileNavItem failed - ID already in use.");
                }
            }
        }

        mNavItems.add(newItem);
        // The new item is last, so its position is size - 1.
        notifyItemInserted(mNavItems.size() - 1);
    }

    public void addItemAt(int index, ProfileNavItem newItem)
    {
        // Same duplicate rule as addItem, checked before the insert.
        if (newItem.getId() != -1)
        {
            for (ProfileNavItem pni : mNavItems)
            {
                if (pni.getId() == newItem.getId())
                {
                    throw new IllegalArgumentException("Adding ProfileNavItem failed - ID already in use.");
                }
            }
        }

        // ArrayList.add accepts indexes from 0 to size inclusive and throws
        // IndexOutOfBoundsException otherwise, before any notification is sent.
        mNavItems.add(index, newItem);
        notifyItemInserted(index);
    }

    public ProfileNavItem getItemById(int itemId)
    {
        // Returns the first item with the id, or null when none matches; asking for -1 throws
        // because many items may share it.
        if (itemId != -1)
        {
            for (ProfileNavItem pni : mNavItems)
            {
                if (pni.getId() == itemId)
                {
                    return pni;
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("Trying to get item with default ID.");
        }

        return null;
    }

    /**
     * Unlike getItemById, -1 is accepted here and matches the first item still carrying the
     * default id. Returns the position, or -1 when no item has the id, which callers must check
     * before passing it to removeItem.
     */
    public int getItemPositionById(int itemId)
    {
        for (int loop = 0; loop < mNavItems.size(); loop++)
        {
            if (mNavItems.get(loop).getId() == itemId)
            {
                return loop;
            }
        }
        return -1;
    }

    /**
     * index is a position, not an id; pair it with getItemPositionById to remove by id. An
     * out-of-range index throws from ArrayList.remove before any notification.
     */
    public void removeItem(int index)
    {
        mNavItems.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Plain row with a title and an icon shown in either a square or a round view, chosen per
     * item.
     */
    private class NormalViewHolder extends ProfileNavAdapter.ProfileNavViewHolder
    {
        public View root;
        private ImageView profile_nav_item_icon;
        private ImageView profile_nav_item_icon_round;
        private AppCompatTextView profile_nav_item_label;

        public NormalViewHolder(View root)
        {
            super(root);
            this.root = root;

            profile_nav_item_icon = root.findViewById(R.id.profile_nav_item_icon);
            profile_nav_item_icon_round = root.findViewById(R.id.profile_nav_item_icon_round);
            profile_nav_item_label = root.findViewById(R.id.profile_nav_item_label);
        }

        public void setTitle(SpannableString title)
        {
            profile_nav_item_label.setText(title);
        }

        public void setSubText(SpannableString subText)
        {

        }

        public void setSubTitleVisible(boolean value)
        {

        }

        /**
         * This row ignores elevation, subtitle and subtitle visibility.
         */
        public void setElevation(float elevation)
        {

        }

        /**
         * A non-null drawable goes into both views without changing their visibility, so a view
         * hidden by an earlier null stays hidden until setData sets visibility again.
         */
        public void setIcon(Drawable icon)
        {
            if(icon != null)
            {
                profile_nav_item_icon_round.setImageDrawable(icon);
                profile_nav_item_icon.setImageDrawable(icon);
            }
            else
            {
                profile_nav_item_icon_round.setVisibility(View.GONE);
                profile_nav_item_icon.setVisibility(View.GONE);
            }
        }

        public void setData(ProfileNavItem data)
        {
            // The item keeps a reference to the holder that bound it last.
            data.viewHolder = this;
            // With no drawable both icon views are hidden. The round view shows
            // only for a visible round icon, the square view only for a visible non-round icon.
            if(data.getIconDrawable() != null) {
                setIcon(data.getIconDrawable());
                profile_nav_item_icon.setVisibility(data.isIconRound || !data.isIconVisible ? View.GONE : View.VISIBLE);
                profile_nav_item_icon_round.setVisibility(!data.isIconRound || !data.isIconVisible ? View.GONE : View.VISIBLE);
            }
            else {
                setIcon(null);
            }
            setTitle(data.getTitle());
            // A visible round icon gives the round padding, a visible square icon the plain left
            // padding, and a hidden icon the item padding. The choice follows isIconVisible only,
            // so an item flagged visible with no drawable still gets icon padding beside hidden
            // icon views.
            int padding = data.isIconVisible ? data.isIconRound ? profile_nav_item_title_padding_left_round : profile_nav_item_title_padding_left : profile_nav_item_padding;
            // Only the left padding changes; the other three sides keep their current values.
            profile_nav_item_label.setPadding(padding, profile_nav_item_label.getPaddingTop(), profile_nav_item_label.getPaddingRight(), profile_nav_item_label.getPaddingBottom());
        }

        @Override
        public View getRootView()
        {
            return root;
        }
    }

    /**
     * Row with a title, an optional subtitle and an icon view whose visibility follows the item,
     * with elevation applied to the container.
     */
    private class SubtitleViewHolder extends ProfileNavAdapter.ProfileNavViewHolder
    {
        private View root;
        private LinearLayout profile_nav_item_container;
        private SimpleDraweeView profile_nav_item_icon;
        private AppCompatTextView profile_nav_item_title;
        private AppCompatTextView profile_nav_item_subtitle;

        public SubtitleViewHolder(View root)
        {
            super(root);
            this.root = root;

            profile_nav_item_container = root.findViewById(R.id.profile_nav_item_container);
            profile_nav_item_icon = root.findViewById(R.id.profile_nav_item_icon);
            profile_nav_item_title = root.findViewById(R.id.profile_nav_item_title);
            profile_nav_item_subtitle = root.findViewById(R.id.profile_nav_item_subtitle);
        }

        public void setTitle(SpannableString title)
        {
            profile_nav_item_title.setText(title);
        }

        public void setSubText(SpannableString subText)
        {
            profile_nav_item_subtitle.setText(subText);
        }

        public void setSubTitleVisible(boolean value)
        {
            profile_nav_item_subtitle.setVisibility(value? View.VISIBLE : View.GONE);
        }

        public void setElevation(float elevation)
        {
            profile_nav_item_container.setElevation(elevation);
        }

        /**
         * Left empty, so this row never loads the item's drawable; setData only toggles the icon
         * view's visibility.
         */
        public void setIcon(Drawable icon)
        {

        }

        public void setData(ProfileNavItem data)
        {
            data.viewHolder = this;
            // getItemViewType routes only ProfileNavItemSubtitle items that are not switches here,
            // so the cast holds.
            ProfileNavItemSubtitle ad = (ProfileNavItemSubtitle) data;

            profile_nav_item_icon.setVisibility(ad.isIconVisible ? View.VISIBLE : View.GONE);

            setSubTitleVisible(ad.isSubtitleVisible());
            setSubText(ad.getSubtitle());

            // Elevations of -1 or lower mean none was given, and the container keeps whatever
            // elevation it already has.
            if ( ad.getElevation() > -1) {
                setElevation(ad.getElevation());
            }
            setIcon(ad.getIconDrawable());
            setTitle(ad.getTitle());
        }

        @Override
        public View getRootView()
        {
            return root;
        }
    }

    /**
     * Spacer row with no views of its own to fill; the item's setUi call does the work.
     */
    private class SpacerViewHolder extends ProfileNavAdapter.ProfileNavViewHolder
    {
        private View root;

        public SpacerViewHolder(View root)
        {
            super(root);

            this.root = root;
        }

        public void setTitle(SpannableString title)
        {

        }

        public void setSubTitleVisible(boolean value)
        {

        }

        public void setSubText(SpannableString subText)
        {

        }

        public void setElevation(float elevation)
        {

        }

        public void setIcon(Drawable icon)
        {

        }

        public void setData(ProfileNavItem data)
        {
            data.viewHolder = this;
            ProfileNavItemSpacer ad = (ProfileNavItemSpacer) data;
            // setUi runs after viewHolder is assigned above, so the item can reach this holder
            // during the call.
            ad.setUi();
        }

        @Override
        public View getRootView()
        {
            return root;
        }
    }

    /**
     * Section header; the label is set to all caps once per holder in the constructor, so every
     * title bound to it shows in capitals.
     */
    private class HeaderViewHolder extends ProfileNavViewHolder
    {
        View root;
        private LinearLayout parent;
        private AppCompatTextView profile_nav_item_label;

        public HeaderViewHolder(View root)
        {
            super(root);
            this.root = root;

            parent = root.findViewById(R.id.parent);
            profile_nav_item_label = root.findViewById(R.id.profile_nav_item_label);
            profile_nav_item_label.setAllCaps(true);
        }

        public void setTitle(SpannableString title)
        {
            profile_nav_item_label.setText(title);
        }

        public void setSubText(SpannableString subText)
        {

        }

        public void setSubTitleVisible(boolean value)
        {

        }

        public void setElevation(float elevation)
        {
            parent.setElevation(elevation);
        }

        public void setIcon(Drawable icon)
        {

        }

        public void setData(ProfileNavItem data)
        {
            data.viewHolder = this;
            // Header elevation goes on the parent layout rather than on the row root.
            if (data.getElevation() > -1) {
                setElevation(data.getElevation());
            }

            setTitle(data.getTitle());
        }

        @Override
        public View getRootView()
        {
            return root;
        }
    }

    /**
     * Sign-out row whose setData is empty; onBindViewHolder binds only its click listener and
     * never calls setData, so the item's viewHolder is not set for this type.
     */
    private class SignoutViewHolder extends ProfileNavAdapter.ProfileNavViewHolder
    {
        private View root;

        public SignoutViewHolder(View root)
        {
            super(root);
            this.root = root;
        }

        public void setTitle(SpannableString title)
        {

        }

        public void setSubText(SpannableString subText)
        {

        }

        public void setSubTitleVisible(boolean value)
        {

        }

        public void setElevation(float elevation)
        {

        }

        public void setIcon(Drawable icon)
        {

        }

        public void setData(ProfileNavItem data)
        {

        }

        @Override
        public View getRootView()
        {
            return root;
        }
    }

    /**
     * Public so callers can reach the switch through getSwitch; its views are public fields as
     * well.
     */
    public class SwitchViewHolder extends ProfileNavAdapter.ProfileNavViewHolder
    {
        public View root;
        public LinearLayout profile_nav_item_container;
        public ImageView profile_nav_icon_drawable;
        public AppCompatTextView profile_nav_item_title;
        public AppCompatTextView profile_nav_item_subtitle;
        public SwitchCompat profile_nav_item_switch;

        public SwitchViewHolder(View root)
        {
            super(root);
            this.root = root;

            profile_nav_item_container = root.findViewById(R.id.profile_nav_item_container);
            profile_nav_icon_drawable = root.findViewById(R.id.profile_nav_icon_drawable);
            profile_nav_item_title = root.findViewById(R.id.profile_nav_item_title);
            profile_nav_item_subtitle = root.findViewById(R.id.profile_nav_item_subtitle);
            profile_nav_item_switch = root.findViewById(R.id.profile_nav_item_switch);
        }

        public SwitchCompat getSwitch()
        {
            return profile_nav_item_switch;
        }

        @Override
        public View getRootView()
        {
            return root;
        }

        @Override
        public void setTitle(SpannableString title) {
            profile_nav_item_title.setText(title);
        }

        @Override
        public void setElevation(float elevation) {
            profile_nav_item_container.setElevation(elevation);
        }

        @Override
        public void setIcon(Drawable icon) {
            if (icon == null) {
                profile_nav_icon_drawable.setVisibility(View.GONE);
            } else {
                profile_nav_icon_drawable.setVisibility(View.VISIBLE);
                profile_nav_icon_drawable.setImageDrawable(icon);
            }
        }

        @Override
        public void setSubTitleVisible(boolean value) {
            profile_nav_item_subtitle.setVisibility(value ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setSubText(SpannableString subText) {
            profile_nav_item_subtitle.setText(subText);
        }

        public void setData(ProfileNavItem data) {
            data.viewHolder = this;
            ProfileNavItemSwitch ad = (ProfileNavItemSwitch) data;

            // Detach the listener so restoring the checked state does not fire it
            profile_nav_item_switch.setOnCheckedChangeListener(null);
            profile_nav_item_switch.setChecked(ad.isCheckedDefault());
            profile_nav_item_switch.setOnCheckedChangeListener(ad.getCheckListener());

            setIcon(ad.getIconDrawable());
            // The subtitle text is set even when it will be hidden, so showing it later only needs
            // setSubTitleVisible.
            setSubText(ad.getSubtitle());
            setTitle(ad.getTitle());

            if (ad.getElevation() > -1) {
                setElevation(ad.getElevation());
            }

            // Rows with a visible subtitle use the big_row minimum height and others small_row;
            // the dimension is read from resources on every bind.
            profile_nav_item_container.setMinimumHeight((int) (ad.isSubtitleVisible() ?
                    profile_nav_item_container.getContext().getResources().getDimension(R.dimen.big_row) :
                    profile_nav_item_container.getContext().getResources().getDimension(R.dimen.small_row)));

            setSubTitleVisible(ad.isSubtitleVisible());
        }
    }

    /**
     * Row whose icon sits beside the label on the right, with the same square-or-round choice as
     * NormalViewHolder.
     */
    private class RightIconViewHolder extends ProfileNavAdapter.ProfileNavViewHolder
    {
        private View root;
        private ViewGroup profile_nav_item_container;
        private ImageView profile_nav_item_icon;
        private ImageView profile_nav_item_icon_round;
        private AppCompatTextView profile_nav_item_label;

        public RightIconViewHolder(View root)
        {
            super(root);
            this.root = root;

            profile_nav_item_container = root.findViewById(R.id.profile_nav_item_container);
            profile_nav_item_icon = root.findViewById(R.id.profile_nav_item_icon);
            profile_nav_item_icon_round = root.findViewById(R.id.profile_nav_item_icon_round);
            profile_nav_item_label = root.findViewById(R.id.profile_nav_item_label);
        }

        public void setTitle(SpannableString title)
        {
            profile_nav_item_label.setText(title);
        }

        public void setSubText(SpannableString subText)
        {

        }

        public void setSubTitleVisible(boolean value)
        {

        }

        public void setElevation(float elevation)
        {
            profile_nav_item_container.setElevation(elevation);
        }

        public void setIcon(Drawable icon)
        {
            if (icon != null) {
                profile_nav_item_icon.setImageDrawable(icon);
                profile_nav_item_icon_round.setImageDrawable(icon);
            }
            else{
                profile_nav_item_icon.setVisibility(View.GONE);
                profile_nav_item_icon_round.setVisibility(View.GONE);
            }
        }

        public void setData(ProfileNavItem data) {
            data.viewHolder = this;
            // When the item has no drawable, both icon views are hidden.
            if(data.getIconDrawable() != null) {
                setIcon(data.getIconDrawable());
                profile_nav_item_icon.setVisibility( data.isIconRound || !data.isIconVisible ? View.GONE : View.VISIBLE);
                profile_nav_item_icon_round.setVisibility(!data.isIconRound || !data.isIconVisible ? View.GONE : View.VISIBLE);
            }
            else {
                setIcon(null);
            }

            if (data.getElevation() > -1) {
                setElevation(data.getElevation());
            }

            // A null title skips setText, leaving the label's current text in place.
            if(data.getTitle() != null)
            {
                setTitle(data.getTitle());
            }
        }

        @Override
        public View getRootView()
        {
            return root;
        }
    }

    /**
     * Row with a small icon on the left and the same square-or-round choice, but a null drawable
     * is hidden directly in setData instead of through setIcon.
     */
    private class LeftIconViewHolder extends ProfileNavAdapter.ProfileNavViewHolder
    {
        private View root;
        private ViewGroup profile_nav_item_container;
        private ImageView profile_nav_item_icon;
        private ImageView profile_nav_item_icon_round;
        private AppCompatTextView profile_nav_item_label;

        public LeftIconViewHolder(View root)
        {
            super(root);
            this.root = root;

            profile_nav_item_container = root.findViewById(R.id.profile_nav_item_container);
            profile_nav_item_icon = root.findViewById(R.id.profile_nav_item_icon);
            profile_nav_item_icon_round = root.findViewById(R.id.profile_nav_item_icon_round);
            profile_nav_item_label = root.findViewById(R.id.profile_nav_item_label);
        }

        public void setTitle(SpannableString title) {
            profile_nav_item_label.setText(title);
        }

        public void setSubText(SpannableString subText) {

        }

        public void setSubTitleVisible(boolean value) {

        }

        public void setElevation(float elevation) {
            profile_nav_item_container.setElevation(elevation);
        }

        public void setIcon(Drawable icon) {
            if (icon != null) {
                profile_nav_item_icon.setImageDrawable(icon);
                profile_nav_item_icon_round.setImageDrawable(icon);
            }
            else{
                profile_nav_item_icon.setVisibility(View.GONE);
                profile_nav_item_icon_round.setVisibility(View.GONE);
            }
        }

        public void setData(ProfileNavItem data) {
            data.viewHolder = this;
            if(data.getIconDrawable() != null) {
                setIcon(data.getIconDrawable());
                profile_nav_item_icon.setVisibility( data.isIconRound || !data.isIconVisible ? View.GONE : View.VISIBLE);
                // Same result as the negated form used by the other holders: the round view shows
                // only for an icon that is both round and visible.
                profile_nav_item_icon_round.setVisibility(data.isIconRound && data.isIconVisible ? View.VISIBLE : View.GONE);
            }
            else {
                profile_nav_item_icon.setVisibility(View.GONE);
                profile_nav_item_icon_round.setVisibility(View.GONE);
            }

            if (data.getElevation() > -1) {
                setElevation(data.getElevation());
            }

            setTitle(data.getTitle());
        }

        @Override
        public View getRootView()
        {
            return root;
        }
    }

    /**
     * Row with a title, a subtitle and a right-hand text, used for ProfileNavItemSubtitleRightText
     * items.
     */
    private class ThreeTextViewHolder extends ProfileNavAdapter.ProfileNavViewHolder
    {
        private View root;
        private LinearLayout profile_nav_item_container;
        private ImageView profile_nav_item_icon;
        private AppCompatTextView profile_nav_item_subtitle;
        private AppCompatTextView profile_nav_item_title;
        private AppCompatTextView profile_nav_item_right_text;

        public ThreeTextViewHolder(View root)
        {
            super(root);
            this.root = root;

            profile_nav_item_container = root.findViewById(R.id.profile_nav_item_container);
            profile_nav_item_icon = root.findViewById(R.id.profile_nav_item_icon);
            profile_nav_item_subtitle = root.findViewById(R.id.profile_nav_item_subtitle);
            profile_nav_item_title = root.findViewById(R.id.profile_nav_item_title);
            profile_nav_item_right_text = root.findViewById(R.id.profile_nav_item_right_text);
        }

        public void setTitle(SpannableString title) {
            profile_nav_item_title.setText(title);
        }

        public void setSubText(SpannableString subText) {
            profile_nav_item_subtitle.setText(subText);
        }

        public void setSubTitleVisible(boolean value) {
            // The subtitle is always shown in this layout
            profile_nav_item_subtitle.setVisibility(View.VISIBLE);
        }

        public void setElevation(float elevation) {
            profile_nav_item_container.setElevation(elevation);
        }

        public void setIcon(Drawable icon) {
            if (icon != null) {
                profile_nav_item_icon.setVisibility(View.VISIBLE);
                profile_nav_item_icon.setImageDrawable(icon);
            } else {
                profile_nav_item_icon.setVisibility(View.GONE);
            }
        }

        public void setData(ProfileNavItem data) {
            data.viewHolder = this;
            ProfileNavItemSubtitleRightText ad = (ProfileNavItemSubtitleRightText) data;

            if (ad.getElevation() > -1) {
                setElevation(ad.getElevation());
            }

            setSubTitleVisible(ad.isSubtitleVisible());
            // setIcon below decides the final state: a non-null drawable makes the icon visible
            // even when isIconVisible is false, and a null one hides it either way.
            profile_nav_item_icon.setVisibility(ad.isIconVisible ? View.VISIBLE : View.GONE);

            setIcon(ad.getIconDrawable());
            setTitle(ad.getTitle());
            // Same effect as setSubText; the subtitle view was already made visible above.
            profile_nav_item_subtitle.setText(ad.getSubtitle());
            profile_nav_item_right_text.setText(ad.getRightText());
        }

        @Override
        public View getRootView()
        {
            return root;
        }
    }

    /**
     * Row whose only bound behaviour is the click listener on the inner view returned by its
     * getter; every setter, setData included, is empty.
     */
    public class RazerIdWebsiteHolder extends ProfileNavAdapter.ProfileNavViewHolder
    {
        private View root;

        public RazerIdWebsiteHolder(View root) {
            super(root);

            this.root = root;
        }

        @Override
        public void setTitle(SpannableString title) {

        }

        @Override
        public void setSubTitleVisible(boolean value) {

        }

        @Override
        public void setSubText(SpannableString subText) {

        }

        @Override
        public void setElevation(float elevation) {

        }

        @Override
        public void setIcon(Drawable icon) {

        }

        @Override
        public void setData(ProfileNavItem data) {

        }

        /**
         * Looks the view up on every call instead of caching it in the constructor.
         */
        public View getGotoRazerId() {
            return root.findViewById(R.id.gotoRazerID);
        }

        @Override
        public View getRootView()
        {
            return root;
        }
    }
}
