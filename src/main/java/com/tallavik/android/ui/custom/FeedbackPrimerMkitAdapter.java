/*
 * Lists audio devices in a RecyclerView below a header row for the current app, with an optional
 * footer row, and tracks a single checkmark across the rows. Adapter positions map as follows: 0
 * is the header, 1 to n are the n devices, and n+1 is the footer when showFooter is true. The
 * fields itemIndex and isHeaderClicked are shared by the inner view holders and decide where the
 * check shows. With isHeaderClicked set, only the header can show it; otherwise only the device
 * whose index equals itemIndex shows it. Clicks on each row type go to the listener given to the
 * constructor.
 */
package com.tallavik.android.ui.custom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.model.AudioDevice;

import java.util.List;

public class FeedbackPrimerMkitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    /**
     * HEADER_SIZE is the offset between adapter positions and list indexes. TYPE_ITEM has the same
     * value, but it is a view-type code, not an offset.
     */
    private static final int HEADER_SIZE = 1;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int FOOTER_SIZE = 1;

    /**
     * Index into audioDevices of the checked device. The header row compares it against its own
     * position, 0.
     */
    private int itemIndex;
    private boolean showFooter = false;
    private boolean isHeaderClicked = false;

    private List<AudioDevice> audioDevices;
    private FeedbackPrimerMkitAdapterOnClickListener onItemClickListener;

    public FeedbackPrimerMkitAdapter(List<AudioDevice> audioDevices,
                                     FeedbackPrimerMkitAdapterOnClickListener onItemClickListener,
                                     int lastSelectedIndex) {
        this.audioDevices = audioDevices;
        this.onItemClickListener = onItemClickListener;
        this.itemIndex = lastSelectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cux_feedback_primer_item, parent, false);
            ItemMkitViewHolder itemViewHolder = new ItemMkitViewHolder(view);
            return itemViewHolder;
        }
        else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cux_feedback_primer_header_item, parent, false);
            HeaderMkitViewHolder headerViewHolder = new HeaderMkitViewHolder(view);
            return headerViewHolder;

        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cux_feedback_primer_footer_item, parent, false);
            FooterMkitViewHolder footerViewHolder = new FooterMkitViewHolder(view);
            return footerViewHolder;

        } else throw new ClassCastException("Unknown viewType" + viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof  HeaderMkitViewHolder) {
            HeaderMkitViewHolder vh = (HeaderMkitViewHolder) holder;
            vh.bind(position);

        } else if (holder instanceof ItemMkitViewHolder) {
            ItemMkitViewHolder vh = (ItemMkitViewHolder) holder;
            // Subtracts the header row, so adapter position 1 binds audioDevices index 0.
            vh.bind(this.audioDevices.get(position - HEADER_SIZE), position - HEADER_SIZE);

        } else {
            // Any holder that is neither a header nor an item is treated as the footer.
            FooterMkitViewHolder vh = (FooterMkitViewHolder) holder;
            vh.bind();
        }
    }

    @Override
    public int getItemCount() {
        // With 3 devices this gives 4 rows, or 5 with the footer. setShowFooter does not notify,
        // so a new count only takes effect after a later notify call.
        return showFooter ? audioDevices.size() + FOOTER_SIZE + HEADER_SIZE : audioDevices.size() + HEADER_SIZE;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setIsHeaderClicked(boolean isHeaderClicked){ this.isHeaderClicked = isHeaderClicked; }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;

        } else if (position == audioDevices.size() + 1) {
            // Position n+1 is only requested when the footer is counted, because otherwise the
            // last position is n.
            return TYPE_FOOTER;

        } else {
            return TYPE_ITEM;
        }
    }

    public void setAudioDevices(List<AudioDevice> audioDevices) {
        // Changes the held list in place, and that is the same list object given to the
        // constructor. Passing that same list back here would clear it before addAll copies from
        // it.
        this.audioDevices.clear();
        this.audioDevices.addAll(audioDevices);
        notifyDataSetChanged();
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
        notifyDataSetChanged();
    }

    public void addAudioDevicesWithoutCurrent(List<AudioDevice> audioDeviceList) {
        // Appends instead of replacing, and switches the footer off within the same refresh.
        showFooter = false;
        this.audioDevices.addAll(audioDeviceList);
        notifyDataSetChanged();
    }

    public class ItemMkitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvCuxDeviceName;
        private TextView tvCuxEditionName;
        private AppCompatImageView ivCuxCheck;

        public ItemMkitViewHolder(View itemView) {
            super(itemView);
            tvCuxDeviceName = itemView.findViewById(R.id.cux_device_name);
            tvCuxEditionName = itemView.findViewById(R.id.cux_edition_name);
            ivCuxCheck = itemView.findViewById(R.id.cux_iv_check);

            itemView.setOnClickListener(this);
        }

        void bind(AudioDevice audioDevice, int position) {
            String deviceName = audioDevice.getDeviceName();
            String editionName = audioDevice.getEditionName();
            if (!TextUtils.isEmpty(deviceName))
                tvCuxDeviceName.setText(audioDevice.getDeviceName());

            if (TextUtils.isEmpty(editionName)) {
                tvCuxEditionName.setVisibility(View.GONE);
            } else {
                tvCuxEditionName.setVisibility(View.VISIBLE);
                tvCuxEditionName.setText(audioDevice.getEditionName());
            }

            // After a header click every device check is hidden, whatever itemIndex is. Hiding
            // takes 1 ms, so it is effectively instant, while showing fades in over 100 ms.
            if(isHeaderClicked){
                ivCuxCheck.animate().alpha(0f).setDuration(1);
            } else if (itemIndex == position) {
                ivCuxCheck.animate().alpha(1f).setDuration(100);
            } else {
                ivCuxCheck.animate().alpha(0f).setDuration(1);
            }

        }

        @Override
        public void onClick(View v) {
            // Clears the header flag and rebinds only this row. The click does not change
            // itemIndex, so the check lands on this row only if setItemIndex is called with its
            // index.
            isHeaderClicked = false;
            int selectedIndex = getAdapterPosition() - HEADER_SIZE;
            Log.i("Feedback", "item [onClick] selectedIndex: " + selectedIndex);
            AudioDevice audioDevice = audioDevices.get(selectedIndex);
            onItemClickListener.onItemClick(audioDevice, selectedIndex);
            notifyItemChanged(selectedIndex + HEADER_SIZE);
        }
    }

    private String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A label given as a resource id is resolved through the Context. A labelRes of 0 means
        // the label is stored as plain text in nonLocalizedLabel.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public class HeaderMkitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvCuxHeader;
        private AppCompatImageView ivCuxCheck;

        public HeaderMkitViewHolder(View itemView) {
            super(itemView);
            tvCuxHeader = itemView.findViewById(R.id.cux_feedback_subject_header);
            ivCuxCheck = itemView.findViewById(R.id.cux_iv_check);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            // Builds the header text by formatting a string resource with the app's label and the
            // cux_app string.
            String appTitle = itemView.getContext().getString(R.string.cux_razer_audio_app_header,
                    getAppName(itemView.getContext()), itemView.getContext().getString(R.string.cux_app));
            tvCuxHeader.setText(appTitle);

            // This is the reverse of the item rule: the header shows its check only after a header
            // click and only when itemIndex equals its position, 0.
            if(!isHeaderClicked){
                ivCuxCheck.animate().alpha(0f).setDuration(1);
            } else if(itemIndex == position) {
                ivCuxCheck.animate().alpha(1f).setDuration(100);
            } else {
                ivCuxCheck.animate().alpha(0f).setDuration(1);
            }
        }

        @Override
        public void onClick(View v) {
            // Sets the shared flag so the next bind of each device row hides its check. Only the
            // header row is rebound here, though.
            isHeaderClicked = true;
            int selectedIndex = getAdapterPosition();
            Log.i("Feedback", "header [onClick] selectedIndex: " + selectedIndex);
            onItemClickListener.onHeaderClick(selectedIndex);
            notifyItemChanged(selectedIndex);
        }

    }

    public class FooterMkitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RazerMkitButton btCuxSeeAll;

        public FooterMkitViewHolder(View itemView) {
            super(itemView);
            btCuxSeeAll = itemView.findViewById(R.id.cux_bt_feedback_see_all);
            itemView.setOnClickListener(this);
        }

        void bind() {
        }

        @Override
        public void onClick(View v) {
            // The footer has no state of its own, and a click anywhere on the row is reported to
            // the listener.
            onItemClickListener.onFooterClick();
        }
    }

    public interface FeedbackPrimerMkitAdapterOnClickListener {
        void onItemClick(AudioDevice audioDevice, int position);

        void onHeaderClick(int position);

        void onFooterClick();
    }
}
