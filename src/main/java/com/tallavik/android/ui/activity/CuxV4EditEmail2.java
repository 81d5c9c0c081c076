package com.tallavik.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.auth.model.CredentialsModel;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.presenter.ChangeEmailPresenter;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.ChangeEmailView;

/**
 * Changes the account's e-mail address. On success the caller gets RESULT_OK with the new address
 * as "newEmail", and "redirectIntent" (if given) is started.
 */
public class CuxV4EditEmail2 extends BaseActivity implements ChangeEmailView {
    private static final String TAG = "CuxV4EditEmail2";
    private ChangeEmailPresenter mPresenter;
    private EditText email;
    private View progress;
    private Intent redirectIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ChangeEmailPresenter(this, this);
        setContentView(R.layout.cux_v4_edit_email);
        redirectIntent = getIntent().getParcelableExtra("redirectIntent");
        email = findViewById(R.id.email);
        progress = findViewById(R.id.progress);
        if (getIntent().hasExtra("email")) {
            email.setText(getIntent().getStringExtra("email"));
        }
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setMenuEnableState(CredentialsModel.ValidateEmail(s.toString()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cux_v4_save_text, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        save = (AppCompatTextView) saveMenuItem.getActionView().findViewById(R.id.saveItem);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) return;
                mPresenter.save();
            }
        });
        setMenuEnableState(CredentialsModel.ValidateEmail(email.getText().toString()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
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
        finish();
    }

    @Override
    public String emailValue() {
        return email.getText().toString().trim();
    }

    @Override
    public void removed() {
        hideProgress();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void saved(String newEmail) {
        hideProgress();
        Intent intent = new Intent();
        intent.putExtra("newEmail", newEmail);
        setResult(RESULT_OK, intent);
        if (redirectIntent != null) {
            try {
                startActivity(redirectIntent);
            } catch (Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
        }
        finish();
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized void hideProgress() {
        super.hideProgress();
        progress.setVisibility(View.GONE);
    }

    @Override
    public void noNetwork() {
        hideProgress();
        UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    @Override
    public void unauthorized() {
        onLoggedOut();
    }

    @Override
    public void onError(String error) {
        hideProgress();
        Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG).show();
    }
}
