/*
 * Shows the marketing opt-in items held in IntentServiceNewsLetter.items as a non-scrolling
 * checkbox list and tells the host activity whether at least one is checked. The host must
 * implement OnAgreeActions, because onAttach casts the context to it. Between onResume and onPause
 * two receivers listen: a completion broadcast, which hides the spinner and then shows the list or
 * asks the host to offer a retry, and a refresh broadcast, which shows the spinner. Each checkbox
 * change writes into its MarketingItem and reruns checkAllItems, which builds the JSON selection
 * and enables or disables the host's next step.
 */
package com.tallavik.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallavik.android.auth.model.MarketingItem;
import com.tallavik.android.auth.services.IntentServiceNewsLetter;
import com.tallavik.android.ui.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentContactPermissionAccept extends Fragment {
    /**
     * Action for the refresh IntentFilter. Any in-app broadcast with this action makes the spinner
     * visible again.
     */
    public static String KEY_FILTER_REFRESH = "com.tallavik.cux.fragment.FragmentContactPermissionAccept";

    private View thisView;
    private RecyclerView recyclerView;
    private MarketingAdatper adapter;
    private ProgressBar progress;
    /**
     * Tint for unchecked boxes. It is parsed once and shared by all instances.
     */
    private static int grey = Color.parseColor("#555555");
    private OnAgreeActions mListener;

    /**
     * Runs from a broadcast and also directly from onResume with a null intent, which is never
     * read. The UI work is posted to the activity's UI thread. Non-null items are shown. Otherwise
     * the host is asked to offer a retry.
     */
    BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    if (IntentServiceNewsLetter.items != null) {
                        // The adapter wraps the service's list itself, so checkbox changes are
                        // written into the items the service holds.
                        adapter = new MarketingAdatper(IntentServiceNewsLetter.items);
                        recyclerView.setAdapter(adapter);
                    } else if (mListener != null) {
                        mListener.showRetryFetch();
                    }
                }
            });
        }
    };

    /**
     * Only shows the spinner. Hiding it is left to completeReceiver.
     */
    private BroadcastReceiver refresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progress.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnAgreeActions.
        mListener = (OnAgreeActions) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        thisView = inflater.inflate(R.layout.cux_contact_permission_gdpr2, null);
        progress = thisView.findViewById(R.id.progress);
        recyclerView = thisView.findViewById(R.id.recyclerView);
        // Scrolling is disabled in both directions, so the list itself never scrolls.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        // There are three start states. If data is already fetched, it is shown. If a fetch is
        // running, the spinner shows and completeReceiver takes over. If neither, the host is
        // asked to offer a retry.
        if (IntentServiceNewsLetter.items != null) {
            adapter = new MarketingAdatper(IntentServiceNewsLetter.items);
            recyclerView.setAdapter(adapter);
        } else if (IntentServiceNewsLetter.isRunning) {
            progress.setVisibility(View.VISIBLE);
        } else if (mListener != null) mListener.showRetryFetch();
        return thisView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page index 1. The start fragment reports 0.
        if (mListener != null) mListener.onPageId(1);
        // This action is a literal and must match the service's completion broadcast.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        getActivity().registerReceiver(completeReceiver,
                new IntentFilter("com.tallavik.cux.services.IntentServiceNewsLetter.KEY_FILTER_COMPLETE"), Context.RECEIVER_NOT_EXPORTED);
        getActivity().registerReceiver(refresh, new IntentFilter(KEY_FILTER_REFRESH), Context.RECEIVER_NOT_EXPORTED);
        // For example, if the spinner was showing at pause and items arrived while paused, items
        // is now non-null, so the list is built here instead of spinning forever.
        if (recyclerView.getAdapter() == null && progress.getVisibility() == View.VISIBLE
                && (IntentServiceNewsLetter.items != null || !IntentServiceNewsLetter.isRunning)) {
            // the fetch finished while no receiver was registered
            completeReceiver.onReceive(getActivity(), null);
        }
        if (recyclerView.getAdapter() != null) {
            // update the next button from the current selection
            checkAllItems();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the two registrations in onResume, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(completeReceiver);
        getActivity().unregisterReceiver(refresh);
    }

    /**
     * The host's contract. Next is enabled with the selection JSON, or disabled. The host also
     * receives the current page index and retry requests.
     */
    public interface OnAgreeActions {
        void onEnableNext(JSONObject object);

        void onDisableNext();

        void onPageId(int pos);

        void showRetryFetch();
    }

    /**
     * Example: item A checked and item B unchecked gives
     * {"apps":[{"app_name":"A","check":1},{"app_name":"B","check":0}]} and onEnableNext. An empty
     * list or no checks calls onDisableNext. The method does nothing before an adapter exists.
     */
    private void checkAllItems() {
        if (adapter == null) return;
        JSONObject responseJson = new JSONObject();
        JSONArray apps = new JSONArray();
        boolean hasOneCheck = false;
        for (MarketingItem item : adapter.getItems()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("app_name", item.id);
                obj.put("check", item.checked ? 1 : 0);
                apps.put(obj);
            } catch (JSONException e) {
                Log.e("exceptionCaught", "exception:" + e.getMessage());
            }
            if (item.checked) {
                hasOneCheck = true;
            }
        }
        try {
            responseJson.put("apps", apps);
        } catch (JSONException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        if (hasOneCheck) mListener.onEnableNext(responseJson);
        else mListener.onDisableNext();
    }

    private class MarketingAdatper extends RecyclerView.Adapter<MarketingViewHolder> {
        private ArrayList<MarketingItem> items;

        /**
         * Starts with an empty list. Rows come only through setValues.
         */
        public MarketingAdatper() {
            items = new ArrayList<>();
        }

        public ArrayList<MarketingItem> getItems() {return items;}

        public MarketingAdatper(ArrayList<MarketingItem> items) {
            this.items = items;
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        public void setValues(ArrayList<MarketingItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public MarketingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MarketingViewHolder(getActivity().getLayoutInflater().inflate(R.layout.cux_gdpr_contact_permission_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MarketingViewHolder holder, int position) {
            MarketingItem item = items.get(position);
            holder.title.setText(item.title);
            holder.description.setText(item.description);
            // holder.item is set before setChecked, so if setChecked fires the listener, it writes
            // into this row's item and not the previously bound one.
            holder.item = item;
            holder.checkBox.setChecked(item.checked);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class MarketingViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView title;
        public AppCompatTextView description;
        public AppCompatCheckBox checkBox;
        public MarketingItem item;

        public MarketingViewHolder(View itemView) {
            super(itemView);
            title = (AppCompatTextView) itemView.findViewById(R.id.title);
            description = (AppCompatTextView) itemView.findViewById(R.id.description);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // item is null until the first bind, so early changes only update the tint and
                    // the selection.
                    if (item != null) item.checked = isChecked;
                    if (isChecked) {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getContext().getColor(R.color.accent)));
                    } else {
                        buttonView.setButtonTintList(ColorStateList.valueOf(grey));
                    }
                    // Every toggle recomputes the selection over all items and updates the host.
                    checkAllItems();
                }
            });
            description.setOnClickListener(clickListener);
            title.setOnClickListener(clickListener);
        }

        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * the title and description receive it.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title or description toggles the box, which fires the change
                // listener above.
                checkBox.setChecked(!checkBox.isChecked());
            }
        };
    }
}
