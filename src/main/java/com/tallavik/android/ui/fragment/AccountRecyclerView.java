/*
 * Binds a list of AccountModel entries to rows showing id, email and avatar, and keeps a
 * highlighted state per row from each model's selected flag. The adapter works on the caller's
 * list directly, so the selection, add, remove and clear methods change that list and then send
 * the matching RecyclerView notify call to refresh only the affected rows. Row taps and
 * menu-button taps are passed to the fragment's interaction listener with the model bound to that
 * row.
 */
package com.tallavik.android.ui.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tallavik.android.ui.R;

import java.util.List;

public class AccountRecyclerView extends RecyclerView.Adapter<AccountRecyclerView.ViewHolder>
{

    /**
     * Stored as given, not copied, so the caller's list and the adapter share the same entries;
     * changes made to it elsewhere need a matching notify call.
     */
    private final List<AccountModel> mValues;
    private final AccountListFragment.OnListFragmentInteractionListener mListener;

    public AccountRecyclerView(List<AccountModel> items, AccountListFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_accountitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AccountModel model = mValues.get(position);
        // Kept on the holder so the click listeners read the model bound at click time rather than
        // one captured for an earlier position.
        holder.mItem = model;

        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(v.getContext())
                        .setAdapter(new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_list_item_single_choice,
                                new String[]{"Remove"}), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Toast.makeText(v.getContext(),R.string.remove_account_singular,Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        holder.mIdView.setText(model.razerId);
        holder.mContentView.setText(model.email);
        String avatarUrl = model.avatarUrl;
        // A null or empty URL falls back to a bundled placeholder drawable loaded through a
        // resource URI.
        if(TextUtils.isEmpty(avatarUrl))
            holder.mAvatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_account_circle_white));
        else
        {
            holder.mAvatar.setImageURI(avatarUrl);
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

        // Both branches set the background and alpha because holders are recycled; without the
        // else branch a reused row would keep the highlight of a previously selected account.
        if (model.selected) {
            holder.mView.setBackgroundResource(R.drawable.selectable_dark_bg);
            holder.menu.setAlpha(1f);
        } else {
            holder.mView.setBackgroundResource(0);
            holder.menu.setAlpha(0.5f);
        }
        // Menu taps report the tapped button and the bound model to onListMenuOpen.
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (null != mListener) {
                    mListener.onListMenuOpen(v, holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the first entry whose flag is set, or null when none is selected or the list is
     * empty.
     */
    public AccountModel getSelectedIAccount() {
        for (AccountModel model : mValues) {
            if (model.selected)
                return model;
        }
        return null;
    }

    /**
     * Matches by email rather than by object and marks only the first match; flags on other
     * entries are left as they are. For emails [a, b, c] and a model with email b, entry 1 is
     * flagged and row 1 refreshed.
     */
    public void setSelected(AccountModel model) {
        int i = 0;
        for (AccountModel item : mValues) {
            if (item.email.equals(model.email)) {
                item.selected = true;
                notifyItemChanged(i);
                break;
            }
            i++;
        }
    }

    /**
     * Clears every set flag, refreshing each such row, then flags the passed model itself. The
     * lookup uses indexOf, so a model not in the list (-1) still gets its flag set but no row is
     * refreshed.
     */
    public void selected(AccountModel model) {
        int i = 0;
        for (AccountModel item : mValues) {
            if (item.selected) {
                item.selected = false;
                notifyItemChanged(i);
            }
            i++;
        }
        model.selected = true;
        int index = mValues.indexOf(model);
        if (index > -1)
            notifyItemChanged(index);
    }

    public void removeAccount(AccountModel model) {
        int index = mValues.indexOf(model);
        if (index > -1) {
            mValues.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * The size read before the add is the new item's position: with 3 entries the insert is
     * reported at index 3.
     */
    public void addAccount(AccountModel model) {
        int size = mValues.size();
        mValues.add(model);
        notifyItemInserted(size);
    }

    public void clear() {
        mValues.clear();
        // A full rebind, since there are no per-item positions left to report after the list is
        // emptied.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mIdView;
        public final AppCompatTextView mContentView;
        public final SimpleDraweeView mAvatar;
        public final ImageButton menu;

        public AccountModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Views are looked up once per holder so binding does not repeat findViewById for each
            // row.
            mIdView = (AppCompatTextView) view.findViewById(R.id.id);
            mContentView = (AppCompatTextView) view.findViewById(R.id.content);
            mAvatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            menu = (ImageButton) view.findViewById(R.id.remove);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
