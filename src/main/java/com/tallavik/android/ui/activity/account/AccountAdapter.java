/*
 * Feeds a RecyclerView from a public list of AccountItem models, choosing a view type from each
 * item's runtime class and inflating a matching holder. On bind, each holder's setData stores
 * itself in the item's viewHolder field, so later setter calls on the item update the visible row
 * directly. Editable rows pass taps to the item's listener with the row's current adapter
 * position, subtitle rows attach the item's own click listener, and spacer rows resize themselves
 * from the item. List changes go through removeItem and addItem, which also notify the
 * RecyclerView, and addItem rejects a duplicate ID unless it is the default one.
 */
package com.tallavik.android.ui.activity.account;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.account.databinding.AccountItem;
import com.tallavik.android.ui.activity.account.databinding.AccountItemEditable;
import com.tallavik.android.ui.activity.account.databinding.AccountItemSpacer;
import com.tallavik.android.ui.activity.account.databinding.AccountItemSubtitle;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes that getItemViewType returns and that both onCreateViewHolder and
     * onBindViewHolder switch on, so the three must stay in step.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_SUBTITLE = 2;
    private static final int TYPE_EDITABLE = 3;
    private static final int TYPE_SPACER = 4;

    /**
     * Backing list whose index order is the on-screen order; changing it directly skips the notify
     * calls that removeItem and addItem make.
     */
    public ArrayList<AccountItem> mListItems = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Subtitle, editable and normal rows inflate the same layout and differ only in holder
        // class, which keeps the casts in onBindViewHolder valid; an unmatched type falls through
        // to return null.
        switch (viewType) {
            case TYPE_SPACER:
                return new SpacerViewHolder(inflater.inflate(R.layout.cux_account_item_spacer, parent, false));
            case TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.cux_account_item_header, parent, false));
            case TYPE_SUBTITLE:
                return new SubtitleViewHolder(inflater.inflate(R.layout.cux_account_item, parent, false));
            case TYPE_EDITABLE:
                return new EditableViewHolder(inflater.inflate(R.layout.cux_account_item, parent, false));
            case TYPE_NORMAL:
                return new NormalViewHolder(inflater.inflate(R.layout.cux_account_item, parent, false));
        }

        return null;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final AccountItem item = mListItems.get(position);

        // The type is recomputed from the item, so each cast below matches the holder class that
        // onCreateViewHolder made for that type.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_SPACER:
                ((SpacerViewHolder) holder).setData(item);
                break;
            case TYPE_HEADER:
                HeaderViewHolder header = (HeaderViewHolder) holder;
                header.setData(item);
                break;
            case TYPE_EDITABLE:
                EditableViewHolder viewHolder = (EditableViewHolder) holder;
                viewHolder.setData(item);
                // The listener is looked up at click time, so one set after binding is still used;
                // getAdapterPosition gives the row's current position, which stays right after
                // earlier rows are inserted or removed, and can be RecyclerView.NO_POSITION while
                // the row is leaving.
                viewHolder.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AccountItemEditableListener listener = ((AccountItemEditable)item).getListener();
                        if (listener != null)
                            listener.onEditRequested(holder.getAdapterPosition());

                    }
                });
                break;
            case TYPE_SUBTITLE:
                AccountItemSubtitle subtitle = (AccountItemSubtitle) item;
                SubtitleViewHolder subtitleHolder = (SubtitleViewHolder) holder;
                subtitleHolder.setData(subtitle);
                // The item's own listener is installed as is; a null listener clears any handler
                // left on the recycled view from a previous binding.
                subtitleHolder.getRoot().setOnClickListener(subtitle.mOnClickListener);
                break;
            case TYPE_NORMAL:
                NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
                normalViewHolder.setData(item);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in the order subtitle, spacer, editable, and any other AccountItem is a
        // normal row; since these are instanceof tests, a subclass of one of these classes gets
        // its parent's type.
        final AccountItem item = mListItems.get(position);

        if (item instanceof AccountItemSubtitle)
            return TYPE_SUBTITLE;
        else if (item instanceof AccountItemSpacer)
            return TYPE_SPACER;
        else {
            if (item instanceof AccountItemEditable)
                return TYPE_EDITABLE;
        }


        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    public void removeItem(int position) {
        // Removes by index and notifies only that position, so the rows below shift up by one.
        mListItems.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(AccountItem item, int position) {
        // Only explicit IDs are checked for duplicates, so any number of items may keep
        // DEFAULT_ID; with an item of ID 5 present, adding another with ID 5 throws before the
        // list changes.
        if (item.getId() != AccountItem.DEFAULT_ID
                && mListItems.stream().anyMatch(it -> it.getId() == item.getId())) {
            throw new IllegalArgumentException("Adding AccountItem failed - ID already in use.");
        }

        // -1 means append: with 4 items the new one goes to index 4.
        if (position == -1) {
            position = mListItems.size();
        }

        mListItems.add(position, item);

        notifyItemInserted(position);
        notifyDataSetChanged();
    }

    public void addItem(AccountItem item) {
        // Passes size minus one, so with 3 items the new one lands at index 2, ahead of the
        // current last item; on an empty list this is -1, which the other overload turns into
        // index 0.
        addItem(item, mListItems.size() - 1);
    }

    public AccountItem getItemById(int id) {
        // -1 equals AccountItem.DEFAULT_ID, which many items may share, so it is refused;
        // otherwise the first item with the ID is returned, or null if none has it.
        if (id == -1) throw new IllegalArgumentException("Trying to get item with default ID.");

        for (AccountItem item : mListItems) {
            if (item.getId() == id)
                return item;
        }
        return null;
    }

    /**
     * Linear scan returning the first index with the ID, or -1 when absent; unlike getItemById it
     * accepts -1 and then finds the first item still on the default ID.
     */
    public int getItemPositionById(int id) {
        for (int i = 0; i < mListItems.size(); i++) {
            if (mListItems.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing for a position out of range,
     * such as NO_POSITION.
     */
    public AccountItem getItemByPosition(int position) {
        if (position >= 0 && position < mListItems.size())
            return mListItems.get(position);

        return null;
    }

    /**
     * Common surface that AccountItem setters call through the item's viewHolder field, so a model
     * can update its bound row without knowing the concrete holder class.
     */
    public abstract class AccountViewHolder extends RecyclerView.ViewHolder {
        public AccountViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void setData(AccountItem item);

        public abstract void setElevation(float elevation);

        public abstract void setSubTitle(SpannableString text);

        public abstract void setTitle(String text);

        public abstract void setVisibility(boolean visible);

        public abstract View getRoot();
    }

    /**
     * Header rows reuse normal row behaviour on the header layout.
     */
    private class HeaderViewHolder extends NormalViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    private class NormalViewHolder extends AccountViewHolder {
        private View root;

        /**
         * Looked up once per holder; each may be null if the inflated layout lacks that ID, which
         * is why every setter below checks for null.
         */
        private LinearLayout account_item_container;
        private AppCompatTextView account_item_maintext, account_item_subtext;

        public NormalViewHolder(View itemView) {
            super(itemView);

            this.root = itemView;

            account_item_container = itemView.findViewById(R.id.account_item_container);
            account_item_maintext = itemView.findViewById(R.id.account_item_maintext);
            account_item_subtext = itemView.findViewById(R.id.account_item_subtext);
        }

        @Override
        public void setData(AccountItem item) {
            // Links the model to this holder so later item setter calls reach these views.
            item.viewHolder = this;

            // -1 is the unset marker from AccountItem; when unset, nothing is applied and the
            // recycled view keeps whatever elevation it already had.
            if (item.getElevation() > -1)
                setElevation(item.getElevation());
            setSubTitle(item.getSubText());
            setTitle(item.getTitle());
        }

        @Override
        public void setElevation(float elevation) {
            if (account_item_container != null)
                account_item_container.setElevation(elevation);
        }

        @Override
        public void setTitle(String text) {
            if (account_item_maintext != null)
                account_item_maintext.setText(text);
        }

        @Override
        public void setSubTitle(SpannableString text) {
            if (account_item_subtext != null) {
                // Null or empty subtext hides the line with GONE so it takes no space; an item
                // built with subtext resource 0 gets an empty string and shows only its title.
                if (TextUtils.isEmpty(text)) {
                    account_item_subtext.setVisibility(View.GONE);
                } else {
                    account_item_subtext.setText(text);
                    account_item_subtext.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void setVisibility(boolean visible) {
            if (account_item_container != null)
                account_item_container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public View getRoot() {
            return root;
        }
    }

    private class SpacerViewHolder extends AccountViewHolder {
        private View root;

        public SpacerViewHolder(View itemView) {
            super(itemView);

            this.root = itemView;
        }

        @Override
        public void setData(AccountItem item) {
            item.viewHolder = this;
            ((AccountItemSpacer) item).setUi();
        }

        /**
         * Elevation, text and visibility setters do nothing, so item setter calls on a spacer have
         * no effect on screen.
         */
        @Override
        public void setElevation(float elevation) {
        }

        @Override
        public void setTitle(String text) {
        }

        @Override
        public void setSubTitle(SpannableString text) {
        }

        @Override
        public void setVisibility(boolean visible) {
        }

        @Override
        public View getRoot() {
            return root;
        }
    }

    /**
     * Adds nothing to NormalViewHolder; the separate class exists so the cast for the editable
     * type in onBindViewHolder succeeds.
     */
    private class EditableViewHolder extends NormalViewHolder {
        public EditableViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class SubtitleViewHolder extends NormalViewHolder {
        public SubtitleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
