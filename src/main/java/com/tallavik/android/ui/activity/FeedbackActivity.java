/*
 * Collects a feedback category from a radio group and a free-text comment, and hands both to
 * FeedbackPresenter for validation and submission. Creation, every edit of the comment and every
 * radio change re-run validateFeedback with the current text and checked button id. The presenter
 * answers through the FeedbackView callbacks, which enable or disable the submit button, toggle
 * the progress bar and report errors. The category and title are fixed when a radio button is
 * checked, and they are sent with the trimmed comment when submit is clicked.
 */
package com.tallavik.android.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tallavik.android.core.Feedback;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.presenter.FeedbackPresenter;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.FeedbackView;

public class FeedbackActivity extends BaseActivity implements FeedbackView, View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {
    private static final String TAG = "FeedbackActivity";

    private Button mSubmitButton;
    private FeedbackPresenter mPresenter;

    // feedback form payLoad
    private Feedback.Category mCategory;
    /**
     * mCategory and mTitle are assigned together in onCheckedChanged and stay null until a radio
     * button is checked.
     */
    private String mTitle;
    /**
     * Filled only in onClick, from the trimmed comment text just before submission.
     */
    private String mComment;
    private ProgressBar mProgressBar;
    private RadioGroup mFeedbackTypeRadioGroup;
    private EditText mCommentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_activity_feedback);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mSubmitButton = (Button) findViewById(R.id.btnSubmit);
        mPresenter = new FeedbackPresenter(this, this);
        mProgressBar = (ProgressBar) findViewById(R.id.pgBar);
        mFeedbackTypeRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        mCommentTextView = (EditText) findViewById(R.id.etComment);
        mSubmitButton.setOnClickListener(this);
        mFeedbackTypeRadioGroup.setOnCheckedChangeListener(this);
        mCommentTextView.addTextChangedListener(this);

        // Always validate the feedback
        mPresenter.validateFeedback(mCommentTextView.getText().toString(), mFeedbackTypeRadioGroup.getCheckedRadioButtonId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onLoggedOut() {
        // Opens the start screen and finishes this one, so back cannot return to the feedback form
        // after logout.
        startActivity(IntentFactory.createStartIntent(this));
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit with the field's current text and the checked id. That id is -1
        // while no radio button is checked, so the presenter sees both inputs each time.
        mPresenter.validateFeedback(mCommentTextView.getText().toString(), mFeedbackTypeRadioGroup.getCheckedRadioButtonId());
    }


    // FeedBackview implementation
    @Override
    public void enableSubmitButton() {
        mSubmitButton.setEnabled(true);
    }

    @Override
    public void disableEditText() {

    }

    @Override
    public void disableSubmitButton() {
        mSubmitButton.setEnabled(false);
    }

    @Override
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void noNetwork() {
        // The snackbar is anchored to the window's content root, so it appears whichever view has
        // focus.
        UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    @Override
    public void onError(String e) {
        Toast.makeText(FeedbackActivity.this, e, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onShowFeedbackAlertDialog() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // radio0 maps to a feature request and radio2 to general feedback. Any other id, including
        // -1 after a cleared check, is treated as a bug report. Each branch pairs the category
        // with its matching title string.
        if (checkedId == R.id.radio0) {
            mCategory = Feedback.Category.FEATURE_REQUEST;
            mTitle = getString(R.string.cux_feedback_i_have_suggestion);
        }
        else if (checkedId == R.id.radio2) {
            mCategory = Feedback.Category.GENERAL;
            mTitle = getString(R.string.cux_feedback_other);
        }
        else {
            mCategory = Feedback.Category.BUG_REPORT;
            mTitle = getString(R.string.cux_feedback_i_have_problem);
        }

        // Revalidate so the submit button reflects the new selection together with the current
        // comment.
        mPresenter.validateFeedback(mCommentTextView.getText()
                .toString(), mFeedbackTypeRadioGroup.getCheckedRadioButtonId());
    }

    //Button click

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            // Trimmed before sending, so "  app freezes \n" is submitted as "app freezes".
            mComment = mCommentTextView.getText().toString().trim();
            mPresenter.submitFeedback(mCategory, mTitle, mComment, true);
        }
    }

}
