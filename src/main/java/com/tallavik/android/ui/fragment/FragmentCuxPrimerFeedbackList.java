/*
 * Shows a list of devices, parsed from JSON strings passed in the arguments, and reports the
 * chosen device id, name and edition to the host activity through CuxFeedbackListListener when
 * Next is tapped. onCreateView reads the arguments, and onViewCreated wires the label and the Next
 * button before setupDeviceList builds the adapter. When a connected deviceId other than "0" is
 * given, the matching device comes first and the rest follow. Otherwise known devices are shown
 * with the app header preselected, plus a footer that expands to the full list. The adapter
 * callbacks share the selection in deviceId, deviceName, editionName and selectedIndex, and Next
 * is enabled only while selectedIndex is not -1.
 */
package com.tallavik.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.custom.DividerMkitItemDecoration;
import com.tallavik.android.ui.custom.FeedbackPrimerMkitAdapter;
import com.tallavik.android.ui.custom.RazerMkitButton;
import com.tallavik.android.ui.model.AudioDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCuxPrimerFeedbackList extends Fragment implements FeedbackPrimerMkitAdapter.FeedbackPrimerMkitAdapterOnClickListener {

    private static final String TAG = "CuxPrimerFeedbackList";
    private AppCompatTextView tvFeedbackLabel;
    private RazerMkitButton next;
    private String deviceId;
    private String products;
    private String knownDevices;

    private RecyclerView rv;
    private FeedbackPrimerMkitAdapter adapter;
    private String deviceName;
    private String editionName;
    private boolean isCustomerSupport;
    private CuxFeedbackListListener cuxFeedbackListListener;
    /**
     * -1 means no row is selected, which keeps Next disabled; otherwise it is the adapter position
     * passed to setItemIndex.
     */
    private int selectedIndex = -1;
    /**
     * Devices from products other than the matched connected device, appended after it in the
     * adapter.
     */
    private List<AudioDevice> devicesWithoutCurrentDevice;
    private DividerMkitItemDecoration mkitItemDecorator;
    /**
     * Devices from products not in the known list; showAllDevices appends them when the footer is
     * tapped.
     */
    private List<AudioDevice> devicesWithoutKnownDevices;
    private boolean hasCurrentDevice = false;
    private boolean showList;
    private boolean hasKnownDevices = false;
    /**
     * Set once the footer is tapped, so a rebuilt view calls showAllDevices straight away instead
     * of showing the footer again.
     */
    private boolean isSetFullList = false;

    /**
     * Number of known devices allowed before the footer is shown; read from "key_max", so it is 0
     * when the key is absent.
     */
    private int keyMax;


    /**
     * The Bundle is empty, so the keys read in onCreateView must be added by the caller before the
     * view is created; otherwise getString gives null and getBoolean gives false.
     */
    public static FragmentCuxPrimerFeedbackList newInstance() {
        FragmentCuxPrimerFeedbackList fragment = new FragmentCuxPrimerFeedbackList();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.cux_fragment_primer_feedback_list, container, false);
        v.requestFocusFromTouch();
        v.requestFocus();

        // The name, edition and index are reset on each view creation, so the selection is rebuilt
        // from deviceId in setupDeviceList.
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
            deviceName = null;
            editionName = null;
            selectedIndex = -1;
            products = getArguments().getString("products");
            isCustomerSupport = getArguments().getBoolean("isCustomerSupport");
            knownDevices = getArguments().getString("knownProducts");
            showList = getArguments().getBoolean("showList");
            keyMax = getArguments().getInt("key_max");
        }

        Log.i(TAG, "products: " + products);
        Log.i(TAG, "knowProducts: " + knownDevices);
        Log.i(TAG, "is customer support: " + isCustomerSupport);
        Log.i(TAG, "showList: " + showList);
        Log.i(TAG, "deviceId: " + deviceId);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.requestFocusFromTouch();
        view.requestFocus();

        rv = view.findViewById(R.id.cux_rv_feedback_products);
        rv.setHasFixedSize(true);

        String desc;
        tvFeedbackLabel = (AppCompatTextView) view.findViewById(R.id.cux_tv_feedback_label);
        desc = isCustomerSupport
                ? getString(R.string.cux_select_a_device_you_need_help_with)
                : getString(R.string.cux_select_a_device_you_want_to_provide_feedback_on);
        tvFeedbackLabel.setText(desc);

        next = (RazerMkitButton) view.findViewById(R.id.cux_bt_feedback_list_next);
        // Sends whatever selection fields are current; when the host did not implement the
        // listener, the click is only logged.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cuxFeedbackListListener != null)
                    cuxFeedbackListListener.onPrimaryFeedbackListNext(
                            deviceId,
                            deviceName,
                            editionName

                    );
                Log.i(TAG, "on next click");
            }
        });

        // Evaluated before the list exists; setupDeviceList calls enableNext again once it has
        // picked a default row.
        enableNext(selectedIndex != -1);

        setupDeviceList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called to hide the settings item.
        setHasOptionsMenu(true);
    }


    /**
     * Does nothing when products is empty, which leaves the RecyclerView with no layout manager or
     * adapter.
     */
    private void setupDeviceList() {

        List<AudioDevice> list = null;
        if (!TextUtils.isEmpty(products)) {
            list = getAudioDevices(products);

            List<AudioDevice> knownDeviceList = new ArrayList<>();
            if (!TextUtils.isEmpty(knownDevices)) {
                knownDeviceList = getAudioDevices(knownDevices);
            }

            Log.i(TAG, "knownDeviceList I: " + knownDevices);

            devicesWithoutCurrentDevice = new ArrayList<>();
            devicesWithoutKnownDevices = new ArrayList<>();
            hasKnownDevices = knownDeviceList.size() > 0;
            adapter = new FeedbackPrimerMkitAdapter(list, this, selectedIndex);

            // "0" is also the id that onHeaderClick and selectAppByDefault set for the app, so any
            // other id takes the connected-device path.
            if (!deviceId.equals("0")) {
                Log.i(TAG, "connected device if any");
                List<AudioDevice> dIdFilterList = new ArrayList<>();
                // Stops at the first device with this id, so a later duplicate stays in the list
                // of other devices.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getDeviceId().equals(deviceId)) {
                        dIdFilterList.add(list.get(i));
                        break;
                    }
                }

                hasCurrentDevice = dIdFilterList.size() > 0;

                if (hasCurrentDevice) {
                    deviceName = dIdFilterList.get(0).getDeviceName();
                    editionName = dIdFilterList.get(0).getEditionName();
                    // Example: products A, B, C with deviceId B gives a current section [B] and
                    // other devices [A, C].
                    getDevicesWithoutCurrentDevice(list, dIdFilterList.get(0));
                } else {
                    // With no match, the whole list is shown after an empty current section, and
                    // nothing is preselected.
                    devicesWithoutCurrentDevice = new ArrayList<>(list);
                }

                adapter.setShowFooter(false);
                adapter.setAudioDevices(dIdFilterList);
                adapter.addAudioDevicesWithoutCurrent(devicesWithoutCurrentDevice);

                // A selection made earlier is kept. Otherwise row 0 is selected and Next is
                // enabled when row 0 holds the matched device.
                if (selectedIndex == -1 && hasCurrentDevice) {
                    selectedIndex = 0;
                }
                enableNext(selectedIndex != -1);
                adapter.setItemIndex(selectedIndex);
                rv.addItemDecoration(getItemDecoration());
            } else {

                Log.i(TAG, "no connected device");

                if (hasKnownDevices) {
                    Log.i(TAG, "there're known devices");
                    // Example: products A, B, C with known devices A, C leaves [B] in
                    // devicesWithoutKnownDevices for the expanded list.
                    setDevicesWithoutKnownDevices(list, knownDeviceList);
                    adapter.setAudioDevices(knownDeviceList);

                    if (isSetFullList) {
                        showAllDevices();
                    } else {
                        // Example: keyMax 3 and five known devices shows the footer. Its custom
                        // divider is kept in mkitItemDecorator so that showAllDevices can remove
                        // it.
                        if (knownDeviceList.size() > keyMax) {
                            adapter.setShowFooter(true);
                            mkitItemDecorator = new DividerMkitItemDecoration(requireContext());
                            rv.addItemDecoration(mkitItemDecorator);
                        } else {
                            adapter.setShowFooter(false);
                            rv.addItemDecoration(getItemDecoration());
                        }

                    }

                } else {
                    Log.i(TAG, "no known devices");
                    /**
                    * no connected and no known devices
                    */

                    adapter.setShowFooter(false);
                    rv.addItemDecoration(getItemDecoration());
                }

                // Every no-connected-device branch ends by preselecting the app header unless a
                // row is already selected.
                selectAppByDefault();
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);
        }
    }

    /**
     * Applies the same values as onHeaderClick at position 0 and also marks the header as clicked
     * in the adapter.
     */
    private void selectAppByDefault() {
        if (selectedIndex == -1) {
            adapter.setIsHeaderClicked(true);
            selectedIndex = 0;
            // The preselected header stands for the app, as after onHeaderClick.
            deviceId = "0";
            deviceName = "App";
            editionName = "";
            adapter.setItemIndex(selectedIndex);
            enableNext(selectedIndex != -1);
        }
    }

    /**
     * A new decoration is built on each call, and every addItemDecoration call adds one more to
     * the RecyclerView.
     */
    private DividerItemDecoration getItemDecoration() {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.cux_rv_divider));
        return itemDecoration;
    }

    /**
     * Removes the known devices from the caller's list in place, matching them by AudioDevice
     * equality, then copies the remainder.
     */
    private void setDevicesWithoutKnownDevices(List<AudioDevice> list, List<AudioDevice> knownDeviceList) {
        Log.i(TAG, "list: " + list);
        Log.i(TAG, "knownDeviceList: " + knownDeviceList);
        list.removeAll(knownDeviceList);
        Log.i(TAG, "list B: " + list);
        devicesWithoutKnownDevices.clear();
        devicesWithoutKnownDevices.addAll(list);
    }

    /**
     * Removes the first element equal to audioDevice from the caller's list in place, then copies
     * what is left.
     */
    private void getDevicesWithoutCurrentDevice(List<AudioDevice> list, AudioDevice audioDevice) {
        list.remove(audioDevice);
        devicesWithoutCurrentDevice.clear();
        devicesWithoutCurrentDevice.addAll(list);
    }


    /**
     * Entries lacking a key get a null field. On a JSONException the devices parsed before the
     * failing entry are returned; for example, if the third entry is not an object, the list holds
     * two devices.
     */
    private List<AudioDevice> getAudioDevices(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<AudioDevice> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject items = jsonArray.getJSONObject(i);

                String _deviceId = getJsonString(items, "device_id");
                String _deviceName = getJsonString(items, "device_name");
                String _editionName = getJsonString(items, "edition_name");

                AudioDevice audioDevice = new AudioDevice(_deviceId, _deviceName, _editionName);

                list.add(audioDevice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * isNull is true for both a missing key and a JSON null, so optString is reached only when the
     * key holds a value.
     */
    private String getJsonString(final JSONObject json, final String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the interface, the listener stays null and Next
            // notifies no one.
            cuxFeedbackListListener = (CuxFeedbackListListener) context;
        }catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that Next cannot call back into an activity the fragment has left.
        cuxFeedbackListListener = null;
    }

    @Override
    public void onItemClick(AudioDevice audioDevice, int position) {
        adapter.setItemIndex(position);
        deviceId = audioDevice.getDeviceId();
        deviceName = audioDevice.getDeviceName();
        editionName = audioDevice.getEditionName();
        selectedIndex = position;
        adapter.setItemIndex(selectedIndex);
        enableNext(true);
        Log.i(TAG, "[onItemClick] deviceId: " + deviceId);
        Log.i(TAG, "[onItemClick] deviceName: " + deviceName);
        Log.i(TAG, "[onItemClick] editionName: " + editionName);
        Log.i(TAG, "[onItemClick] selectedIndex: " + selectedIndex);
    }

    @Override
    public void onFooterClick() {
        showAllDevices();
        isSetFullList = true;
    }

    @Override
    public void onHeaderClick(int position) {
        adapter.setItemIndex(position);
        deviceId = "0";
        deviceName = "App";
        editionName = "";
        selectedIndex = position;
        adapter.setItemIndex(selectedIndex);
        enableNext(true);
        Log.i(TAG, "[onHeaderClick] position: " + position);
        Log.i(TAG, "[onHeaderClick] deviceId: " + deviceId);
        Log.i(TAG, "[onHeaderClick] deviceName: " + deviceName);
        Log.i(TAG, "[onHeaderClick] editionName: " + editionName);
        Log.i(TAG, "[onHeaderClick] selectedIndex: " + selectedIndex);
    }

    /**
     * Appends the unknown devices only when known devices were shown, and replaces the footer
     * divider with the plain one.
     */
    private void showAllDevices() {
        if (hasKnownDevices) {
            adapter.addAudioDevicesWithoutCurrent(devicesWithoutKnownDevices);
        }
        enableNext(selectedIndex != -1);
        adapter.setItemIndex(selectedIndex);

        if (mkitItemDecorator != null) {
            rv.removeItemDecoration(mkitItemDecorator);
        }

        rv.addItemDecoration(getItemDecoration());

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        rv.setItemAnimator(itemAnimator);
    }

    /**
     * A disabled button is also drawn at half opacity.
     */
    private void enableNext(boolean isEnable) {
        if (isEnable) {
            next.setAlpha(1f);
        } else {
            next.setAlpha(.5f);
        }
        next.setEnabled(isEnable);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_settings);
        item.setVisible(false);
    }


    /**
     * Notified when the next button is clicked with the selected device.
     */
    public interface CuxFeedbackListListener {
        /**
         * deviceID is "0" with deviceName "App" when the app header was chosen.
         */
        void onPrimaryFeedbackListNext(
                String deviceID,
                String deviceName,
                String editionName
        );
    }

}
