/*
 * Collects free-text feedback or a support issue description, and in support mode also shows a
 * send-logs checkbox. newInstance stores the mode flag in the arguments, and the flag then sets
 * the action bar title, the input hint and whether the checkbox area is visible. A TextWatcher is
 * attached in onViewCreated, re-attached in onResume and removed in onPause, so it receives typing
 * only while the screen is resumed. The host reads the text and the checkbox state through the
 * public getters, which need the view to exist.
 */
package com.tallavik.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.tallavik.android.ui.R;

public class FragmentCuxPrimerOpinion extends Fragment {

	private TextInputEditText etCuxOpinion;
	private boolean isCustomerSupport = false;
	private FrameLayout flSendLogs;
	private MaterialCheckBox chkSendLogs;
	private String opinion;

	/**
	 * The passed watcher replaces the default one below. It is not stored in the arguments, so a
	 * fragment recreated by the system through its no-argument constructor falls back to the
	 * default watcher.
	 */
	public static FragmentCuxPrimerOpinion newInstance(boolean isCustomerSupport, TextWatcher textWatcher) {

		FragmentCuxPrimerOpinion fragment = new FragmentCuxPrimerOpinion();
		fragment.mTextWatcher = textWatcher;
		Bundle args = new Bundle();
		args.putBoolean("isCustomerSupport", isCustomerSupport);
		fragment.setArguments(args);

		return fragment;
	}


	/**
	 * The default watcher logs each change and keeps the latest text in opinion.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.i("CuxPrimerOpinion", "charSequence: " + s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i("CuxPrimerOpinion", "editable: " + s);
			opinion = s.toString();
			opinion.isEmpty();
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cux_fragment_primer_feedback_opinion, container, false);
		v.requestFocusFromTouch();
		v.requestFocus();

		chkSendLogs = (MaterialCheckBox) v.findViewById(R.id.cux_cb_checkbox_send_log_files);
		flSendLogs = (FrameLayout) v.findViewById(R.id.cux_fl_send_logs);
		etCuxOpinion = (TextInputEditText) v.findViewById(R.id.cux_et_opinion);
		if (getArguments() != null) {
			isCustomerSupport = getArguments().getBoolean("isCustomerSupport");
		}
		Log.i("PrimerOpinion", "is customer support: " + isCustomerSupport);
		// Requires the host to be an AppCompatActivity with a support action bar.
		String title = getString(isCustomerSupport ? R.string.customer_support : R.string.cux_v2_feedback);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
		if (isCustomerSupport) {
			flSendLogs.setVisibility(View.VISIBLE);
		} else {
			flSendLogs.setVisibility(View.GONE);
		}


		return v;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		if (isCustomerSupport) {
			etCuxOpinion.setHint(R.string.cux_please_describe_your_issue);
		} else {
			etCuxOpinion.setHint(R.string.cux_please_share_any_feedback_to_help);
		}
		Log.i("CuxPrimerOpinion", "isCustomerSupport: " + isCustomerSupport);


		etCuxOpinion.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing before adding keeps the watcher registered once, since onViewCreated has
		// already added it.
		if (etCuxOpinion != null && mTextWatcher != null) {
			etCuxOpinion.removeTextChangedListener(mTextWatcher);
			etCuxOpinion.addTextChangedListener(mTextWatcher);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (etCuxOpinion != null && mTextWatcher != null) {
			etCuxOpinion.removeTextChangedListener(mTextWatcher);
		}
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) etCuxOpinion.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etCuxOpinion.getWindowToken(), 0);
	}

	/**
	 * Reads the field directly, so this works only after onCreateView has run.
	 */
	public String getDescription() {
		System.out.print("");
		String str = etCuxOpinion.getText().toString();
		return str;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.action_settings);
		item.setVisible(true);
	}

	public boolean getSendLogsValue() {
		return chkSendLogs.isChecked();
	}

	/**
	 * Lets the host override the visibility chosen from the mode flag.
	 */
	public void showSendLogs(boolean _show) {
		flSendLogs.setVisibility(_show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only focusability changes: disabling stops the user from placing the cursor, and the
	 * existing text stays.
	 */
	public void enableOpinionEditText(boolean enabled) {
		etCuxOpinion.setFocusable(enabled);
		etCuxOpinion.setFocusableInTouchMode(enabled);
	}
}
