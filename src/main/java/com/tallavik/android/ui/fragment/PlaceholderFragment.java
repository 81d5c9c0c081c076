/*
 * Shows one scrolling text field whose hint is chosen by a section number, and passes edits to a
 * caller-supplied TextWatcher only while the fragment is resumed. newInstance puts the section
 * number in the arguments bundle and keeps the watcher in a field; onCreateView reads the number
 * back, tags the field with it and picks the hint. getDescription, disableText and
 * hideSoftKeyboard all act on that same field, so they need onCreateView to have run first.
 */
package com.tallavik.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tallavik.android.ui.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    private View rootView;
    private EditText editText;
    /**
     * Kept in a plain field rather than the arguments bundle, so an instance built through the
     * empty constructor has no watcher; onResume and onPause check for null before touching it.
     */
    private TextWatcher mTextWatcher;


    public PlaceholderFragment() {
    }

    /**
     * editText is assigned only in onCreateView, so this must not be called before the view
     * exists.
     */
    public void disableText() {
        editText.setEnabled(false);
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber, TextWatcher cb) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.mTextWatcher = cb;
        Bundle args = new Bundle();
        // Stored in the arguments so that onCreateView can read it back with getArguments().
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cux_v2_fragment_send_feedback, null);
        editText = rootView.findViewById(R.id.editText);
        // The Scroller, the vertical scrollbar and ScrollingMovementMethod together let long text
        // scroll inside the field instead of growing it.
        editText.setScroller(new Scroller(container.getContext()));
        editText.setVerticalScrollBarEnabled(true);
        editText.setMovementMethod(new ScrollingMovementMethod());
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // Putting the section number on the view as its tag lets code that holds only this
        // EditText read which section it belongs to.
        editText.setTag(sectionNumber);
        // Sections 0, 1 and 2 each get their own hint; any other value, for example 3 or -1, falls
        // to the default hint.
        switch (sectionNumber) {
            case 0:
                editText.setHint(R.string.cux_v2_please_describe_your_problem);
                break;
            case 1:
                editText.setHint(R.string.cux_v2_how_can_we_improve);
                break;
            case 2:
                editText.setHint(R.string.let_us_know_how_we_can_help);
                break;
            default:
                editText.setHint(R.string.cux_v2_please_describe_your_concerns);
                break;
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editText != null && mTextWatcher != null) {
            // Pairs with the removal in onPause, so the watcher is attached once per resume and
            // receives no edits while the fragment is paused.
            editText.addTextChangedListener(mTextWatcher);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editText != null && mTextWatcher != null) {
            editText.removeTextChangedListener(mTextWatcher);
        }
    }

    public void hideSoftKeyboard() {
        // Uses the field's window token with flags 0 to hide the keyboard from that window.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public String getDescription() {
        System.out.print("");
        // Returns the current text as typed, which is an empty string when nothing has been
        // entered.
        return editText.getText().toString();
    }
}
