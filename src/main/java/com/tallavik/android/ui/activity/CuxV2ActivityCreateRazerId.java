/*
 * Screen that asks a signed-in user for whichever of an ID and a nickname the requested field
 * flags call for and the cached user data still lacks, then hands the save to a
 * CreateRazerIdPresenter. onCreate reads the cached user and finishes if there is none; if nothing
 * is left to fill in, it forwards to the landing page instead, so the layout is only inflated when
 * at least one field is shown. Text watchers on both fields recompute whether the create button is
 * enabled and dismiss any error snackbar, and the ID watcher can mirror its text into the
 * nickname. Submitting hides the keyboard and calls the presenter; failures arrive through
 * saveFailed, which turns a status code into a persistent snackbar.
 */
package com.tallavik.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.presenter.CreateRazerIdPresenter;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.ImageUtils;
import com.tallavik.android.ui.view.CreateRazerIdView;
import com.tallavik.android.ui.widgets.FontCache;
import com.tallavik.android.ui.widgets.rzrdialog.RzrDialogFragment;
import com.tallavik.android.ui.widgets.textview.RzrTextView;

public class CuxV2ActivityCreateRazerId extends BaseActivity implements CreateRazerIdView {
    private CreateRazerIdPresenter mCreateAccountPresenter;

    private AppCompatEditText nickname;

    private AppCompatEditText razerId;

    private View progress;

    private CuxV2AccentedButton createAccount;

    private String mEmail;
    private String mPassword;
    AppCompatTextView email;
    private AppCompatTextView otherEmail;
    private SimpleDraweeView profileImage;
    private ImageView cameraIcon;

    private AppCompatCheckBox marketingChecked;

    /**
     * Bit set from IntentFactory: bit 1 asks for the ID field and bit 2 for the nickname field;
     * read once in onCreate.
     */
    private int mRequestedFieldFlags;

    /**
     * True only when the ID was requested and the cached user has no ID yet; it decides whether
     * the ID row is shown and whether an empty ID blocks the button.
     */
    public boolean mRazerIdEnabled;

    /**
     * Same rule as mRazerIdEnabled, applied to the nickname and bit 2.
     */
    public boolean mNicknameEnabled;

    /**
     * Kept so that the next edit or submit can dismiss the error; it is nulled after dismissal so
     * it is dismissed only once.
     */
    private Snackbar persistentSnackBar;

    /**
     * While true, every ID edit overwrites the nickname with the ID text; it is cleared when the
     * ID field loses focus.
     */
    boolean autoPopulateNickname = false;

    /**
     * Makes the nickname-is-empty check run only on the first ID edit, so clearing the nickname
     * later does not turn mirroring back on.
     */
    boolean firstType = true;

    boolean hasSkip = false;

    private TextWatcher mTextWatcherRazerId = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Example: the user types "a" into the ID while the nickname is empty, so mirroring is
            // switched on and the nickname becomes "a"; if the nickname already had "bob",
            // mirroring stays off for the life of the screen.
            if (firstType) {
                //should we auto populate nickname with razerid as we type? only if nickname is empty
                if (TextUtils.isEmpty(nickname.getText().toString())) {
                    autoPopulateNickname = true;
                }
                firstType = false;
            }

            if(autoPopulateNickname){
                // This setText fires mTextWatcher on the nickname, which recomputes the button
                // state a second time; the result is the same, so the order does not matter.
                nickname.setText(razerId.getText().toString());
            }

            checkAndDisimisErrorSnackBar();
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            checkAndDisimisErrorSnackBar();
        }
    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_GO) {

                // Returning false when the button is disabled lets the keyboard handle GO as
                // usual, so the keyboard cannot submit what the button would refuse.
                if (!createAccount.isEnabled()) return false;

                submitCreation();

                return true;
            }
            return false;
        }
    };

    private View razerHint;

    @Override
    public String getRazerId() {
        return razerId.getText().toString();
    }

    @Override
    public String getRazerNickname() {
        return nickname.getText().toString();
    }

    @Override
    public void saveFailed(SynapseAuthenticationModel.Status reason) {
        String message = reason.message;
        // Each known status code replaces the server message with a localized string; unknown
        // codes keep reason.message as it is.
        switch (reason.code) {
            case BAD_EMAIL:
                message = getResources().getString(R.string.cux_toast_text_error_invalid_email);
                break;
            case BAD_PASSWORD:
                message = getResources().getString(R.string.cux_toast_text_error_invalid_password);
                break;

            case NO_NETWORK:
                message = getResources().getString(R.string.cux_toast_text_error_network_disconnected);
                break;
            case TOC_UNCHECKED:
                message = getResources().getString(R.string.cux_toast_text_error_tos_not_checked_activity_create_account);
                break;
            case INVALID_EMAIL:
                message = getString(R.string.cux_v4_invalid_email);
                break;
            case RAZER_ID_NOT_AVAILABLE:
                message = getString(R.string.cux_v4_razerid_notavailable);
                break;
            case INVALID_RAZERID_CHARS:
                message = getString(R.string.cux_v4_razer_id_has_invalid_chars);
                break;
            case NICKNAME_TOO_SHORT:
                message = getString(R.string.cux_v4_nickname_too_short);
                break;
            case RAZER_ID_LENGTH_ERROR:
                message = getString(R.string.cux_v4_razer_id_must_be_between);
                break;
            case CREATION: {

                // The server text is lowercased with Locale.ROOT so the match does not depend on
                // the device locale; "ID is not available" maps to the already-taken string, and
                // any text containing "already exists" maps to the email-in-use string.
                if (message != null && message.toLowerCase(Locale.ROOT).equals("id is not available")) {
                    message = getString(R.string.cux_v2_razer_id_already_taken);
                } else if (message != null && message.toLowerCase(Locale.ROOT).contains("already exists")) {

                    message = getString(R.string.cux_v4_email_already_in_use);
                }
            }
            break;
        }

        // Covers a null or empty server message and a CREATION message that matched neither
        // pattern but was empty.
        if (TextUtils.isEmpty(message))
            message = getResources().getString(R.string.cux_toast_text_error_unknown_activity_create_account);


        // LENGTH_INDEFINITE keeps the error on screen until checkAndDisimisErrorSnackBar dismisses
        // it on the next edit or submit.
        persistentSnackBar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        persistentSnackBar.show();

        hideProgress();
    }

    @Override
    public void saved() {
    }


    private void submitCreation() {
        // Runs first so that an old error is cleared and the button state is refreshed before the
        // presenter is called.
        checkAndDisimisErrorSnackBar();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Each field is hidden separately, because either one may hold the keyboard and either may
        // be the view that is gone from the layout.
        inputMethodManager.hideSoftInputFromWindow(nickname.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(razerId.getWindowToken(), 0);

        mCreateAccountPresenter.onSaveId();
    }

    private void checkAndDisimisErrorSnackBar() {

        // Enabled when (ID is filled or not asked for) and (nickname is filled or not asked for).
        // Example: with only bit 1 set and an empty ID this gives false && true, so the button is
        // disabled.
        createAccount.setEnabled((!TextUtils.isEmpty(razerId.getText().toString()) || !mRazerIdEnabled)
                && (!mNicknameEnabled || !TextUtils.isEmpty(nickname.getText().toString())));

        if (persistentSnackBar != null) {
            persistentSnackBar.dismiss();
            persistentSnackBar = null;
        }
    }

    @Override
    public void close() {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestedFieldFlags = IntentFactory.getRequestedFieldFlags();

        String userRazerId = null;
        String userNickname = null;
        String userEmail = null;
        UserDataV7 user = null;

        try {
            // Throws NotLoggedInException when there is no cached user, which the catch below
            // turns into finishing the screen.
            user = CertAuthenticationModel.getInstance().getCachedLoggedInUserData();

            userRazerId = user.GetRazerId();

            userNickname = user.GetNickname();
            // The email stays null when there is no primary email, and the fallback chain further
            // down then uses the ID instead.
            if (user.getFirstPrimaryEmail() != null)
                userEmail = user.getFirstPrimaryEmail().Login;

        }//not logged in: close this screen
        catch (NotLoggedInException exception) {

            Log.e("exceptionCaught", "exception:" + exception.getMessage());
            finish();
            return;
        }

        // flag 1 requests a razer id, flag 2 a nickname
        mRazerIdEnabled = (mRequestedFieldFlags & 1) == 1;

        // A field is only asked for if the user has no value for it yet. Example: flags 3 and a
        // cached ID "abc" give mRazerIdEnabled false and mNicknameEnabled true, if the nickname is
        // empty.
        mRazerIdEnabled = mRazerIdEnabled && TextUtils.isEmpty(userRazerId);

        mNicknameEnabled = (mRequestedFieldFlags & 2) == 2;

        mNicknameEnabled = mNicknameEnabled && TextUtils.isEmpty(userNickname);

        //nothing left to fill in: go on to the landing page

        if (!mNicknameEnabled && !mRazerIdEnabled) {
            // A null landing intent means there is nowhere to go, so the screen just closes.
            Intent i = IntentFactory.getLandingPageIntent(this);

            if (i == null)
            {
                finish();
                return;
            }
            // clone() is taken before putExtra, so the copy stored under this key does not contain
            // itself.
            i.putExtra("com.tallavik.cux.base.IntentFactory.LANDING_PAGE_INTENT_EXTRA", (Intent) i.clone());

            startActivity(i);

            finish();
            return;
        }

        // Controller init
        mCreateAccountPresenter = new CreateRazerIdPresenter(this, this);

        // The layout is only inflated once both early exits have been passed, so none of the view
        // fields are set on those paths.
        setContentView(R.layout.cux_v2_activity_create_razer_id);

        progress = findViewById(R.id.progress);
        otherEmail = (AppCompatTextView) findViewById(R.id.otherEmail);
        cameraIcon = (ImageView) findViewById(R.id.cameraIcon);
        profileImage = (SimpleDraweeView) findViewById(R.id.profileImage);
        if(user != null) {
            profileImage.setImageURI(user.GetAvatarUrl());
        }
        findViewById(R.id.profileImageClickArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the cropper with a square aspect ratio; its result comes back in
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(null)
                        .setAspectRatio(1,1)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(CuxV2ActivityCreateRazerId.this);
            }
        });

        // Must be assigned before any watcher can fire, since checkAndDisimisErrorSnackBar calls
        // setEnabled on it.
        createAccount = (CuxV2AccentedButton) findViewById(R.id.createAccount);

        email = (AppCompatTextView) findViewById(R.id.email);
        razerId = (AppCompatEditText) findViewById(R.id.razerId);

        // The prefill happens before the watcher is added at the next listener step, so it does
        // not start nickname mirroring.
        razerId.setText(userRazerId);

        razerId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    autoPopulateNickname = false;
                }
            }
        });

        if (!mRazerIdEnabled) findViewById(R.id.razerIdParent).setVisibility(View.GONE);

        razerId.setOnEditorActionListener(mOnEditorActionListener);
        // The ID watcher writes to nickname, which is only assigned further down, so no code that
        // changes the ID text should be placed between here and that assignment.
        razerId.addTextChangedListener(mTextWatcherRazerId);

        razerHint = findViewById(R.id.razerIdHint);
        findViewById(R.id.nicknameHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                LinearLayout linearLayout = new LinearLayout(CuxV2ActivityCreateRazerId.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                RzrTextView text = new RzrTextView(CuxV2ActivityCreateRazerId.this);
                text.setText(R.string.cux_v4_nickname_is_your_profile);
                text.setTypeface(FontCache.getFont(CuxV2ActivityCreateRazerId.this, "fonts/razerf5-reg-webfont.ttf"));
                linearLayout.addView(text);

                // Create the nickname instructions dialog fragment
                RzrDialogFragment nickDialogFragment = new RzrDialogFragment();
                nickDialogFragment.setCustomContent(linearLayout);
                nickDialogFragment.setTitle(getString(R.string.account_nickname));
                nickDialogFragment.show(getFragmentManager(), "razerNick");
            }
        });

        razerHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                LinearLayout linearLayout = new LinearLayout(CuxV2ActivityCreateRazerId.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                RzrTextView text = new RzrTextView(CuxV2ActivityCreateRazerId.this);
                text.setText(R.string.cux_v4_razerid_enables_you_to);
                text.setTypeface(FontCache.getFont(CuxV2ActivityCreateRazerId.this, "fonts/razerf5-reg-webfont.ttf"));
                linearLayout.addView(text);
                RzrTextView text2 = new RzrTextView(CuxV2ActivityCreateRazerId.this);
                text2.setText(R.string.cux_v4_it_can_be_changed_anytime);
                text2.setTypeface(FontCache.getFont(CuxV2ActivityCreateRazerId.this, "fonts/razerf5-semibold-webfont.ttf"));
                text2.setPadding(0, 20, 0, 0);
                linearLayout.addView(text2);

                // Create the RAZER ID instructions dialog fragment
                RzrDialogFragment idDialogFragment = new RzrDialogFragment();
                idDialogFragment.setCustomContent(linearLayout);
                idDialogFragment.setTitle("RAZER ID");
                idDialogFragment.show(getFragmentManager(), "razerID");
            }
        });

        nickname = (AppCompatEditText) findViewById(R.id.nickname);
        if (!mNicknameEnabled) findViewById(R.id.nicknameParent).setVisibility(View.GONE);

        // As with the ID, the prefill comes before the watcher is added, so it does not dismiss a
        // snackbar or touch the button.
        nickname.setText(userNickname);
        nickname.setOnEditorActionListener(mOnEditorActionListener);
        nickname.addTextChangedListener(mTextWatcher);

        marketingChecked = (AppCompatCheckBox) findViewById(R.id.marketingChecked);

        // Fallback order for the displayed email: the "email" extra, then the cached primary email
        // login, then the cached ID.
        mEmail = getIntent().getStringExtra("email");
        if (TextUtils.isEmpty(mEmail)) {
            mEmail = userEmail;
            if (TextUtils.isEmpty(userEmail))
                mEmail = userRazerId;
        }

        mPassword = getIntent().getStringExtra("password");


        //Refresh static view
        if (getIntent().hasExtra("email")) {
            email.setText(mEmail);
        } else {
            findViewById(R.id.fromSignup).setVisibility(View.GONE);
        }
        otherEmail.setText(mEmail);

        // The button starts disabled and is only re-evaluated once a watched field changes or the
        // keyboard is used.
        createAccount.setEnabled(false);
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                submitCreation();
            }
        });

        showBackButton();
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // The home button goes through askToLogout like the back key, so neither one simply pops
        // this screen.
        if (id == android.R.id.home) {
            askToLogout();
            return true;
        }
        return false;
    }

    @Override
    protected void onLoggedOut() {
        // After logout the flow restarts from the start intent, and this screen is finished so
        // that back cannot return to it.
        startActivity(IntentFactory.createStartIntent(this));
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked, so it is available on both the
            // success branch and the error branch.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUriContent();
                // The cropped image replaces the avatar preview and hides the camera overlay, then
                // the URI is passed to ImageUtils.getDownScaledBitmap.
                profileImage.setImageURI(resultUri);
                cameraIcon.setVisibility(View.GONE);
                ImageUtils.getDownScaledBitmap(this, resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed to askToLogout instead of the default, so leaving this screen goes
        // through the logout prompt.
        askToLogout();
    }

}
