/*
 * Runs an abstract account screen that shows the signed-in user's profile as a list of rows under
 * a header with a blurred background and an avatar. Subclasses build the rows in onCreateItems and
 * through the add and remove helpers, and they receive each fresh copy of the user data through
 * onUserDataLoaded. User data comes from the login model's cache, from a framework loader (id 600)
 * started on resume or on pull-to-refresh, and from a background task run when the profile service
 * reports a change. A new avatar is picked through a square crop screen, shown at once as a
 * preview, and uploaded by a second loader (id 601); the old URL is put back if the upload fails.
 * The edit helpers open dialogs tagged with an adapter position and pass the entered value to that
 * row's listener, while a resend bar lets a user with an unverified email ask the presenter for
 * another verification mail.
 */
package com.tallavik.android.ui.activity.account;

import android.accounts.Account;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.certificate.UserDataJWTV7Loader;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.Gender;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.ProfileBase;
import com.tallavik.android.ui.activity.account.databinding.AccountItem;
import com.tallavik.android.ui.activity.account.databinding.AccountItemEditable;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.loaders.SetProfilePictureLoader;
import com.tallavik.android.ui.loaders.UserDataV7Loader;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.presenter.VerifyAccountPresenter;
import com.tallavik.android.ui.services.ProfilePubsubListener;
import com.tallavik.android.ui.utils.Constants;
import com.tallavik.android.ui.utils.ImageUtils;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.VerifyAccountView;
import com.tallavik.android.ui.widgets.navbar.AppBarStateChangeListener;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

/**
 * Uses raw loader callbacks, so each result arrives as a plain Object and onLoadFinished sorts it
 * out by loader id and runtime type.
 */
public abstract class AccountActivity extends ProfileBase implements LoaderManager.LoaderCallbacks,
        ProfilePubsubListener.IProfileChange, VerifyAccountView {
    private static final String TAG = "AccountActivity";

    /**
     * onCreateLoader builds a loader only for these two ids and returns null for any other id.
     */
    protected static final int LOADER_USER_DATA = 600;
    protected static final int LOADER_AVATAR_PROFILE_UPDATE = 601;

    /**
     * Result code checked in onActivityResult for an image picked without the cropper.
     */
    private static final int REQ_SELECT_IMAGE = 1;
    /**
     * Request code used by launchEmailUpdateScreen; the matching result carries the new address in
     * the "newEmail" extra.
     */
    private static final int REQ_EMAIL_CHANGE = 3;
    private static final String KEY_BITMAP_URL = "bitmap";
    /**
     * Bundle key under which the downscaled bitmap goes from the picker paths to onCreateLoader
     * for the avatar upload loader.
     */
    private static final String KEY_PROFILE_PICTURE = "profile_picture";

    private SimpleDraweeView profile_nav_header_background, profile_nav_header_avatar;

    private AccountAdapter mAdapter;
    protected LoaderManager mLoaderManager;
    private SwipeRefreshLayout account_swipe_refresh;
    private RecyclerView account_recycler, mRecyclerView;
    /**
     * Set when the email changes, so the next onResume restarts the user data loader with
     * FORCE_REFRESH instead of reusing the last result. It is protected, so subclasses can set it
     * too.
     */
    protected boolean recentChange = false;
    private View resendUI;
    private CuxV2AccentedButton resendEmail;
    private VerifyAccountPresenter verifyAccountPresenter;
    /**
     * Holds the latest user data, taken from the cache in onResume or from the background profile
     * task.
     */
    private UserDataV7 mUserDataV7;

    private Handler delayedHandler;
    private ImageView profile_nav_progress_iv;
    private Toolbar mToolbar;

    private View nav_header_avatar_wrapper;
    /**
     * onRequestPermissionsResult reopens the picker when the request with this code is granted.
     */
    private static final int REQ_SELECT_IMAGE_PERMISSION = 2;

    /**
     * restartLoader drops the previous loader and its result, so each pull starts a new fetch.
     * Null args give the loader a false force-refresh flag.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mLoaderManager.restartLoader(LOADER_USER_DATA, null, AccountActivity.this);
        }
    };

    /**
     * Avatar URL saved just before a cropped image is shown as a preview. onLoadFinished puts it
     * back and clears it when the upload fails; null means there is nothing to restore.
     */
    private String oldAvatarUrl;

    AppBarStateChangeListener mAppBarStateChangeListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state, int i) {
        }
    };
    /**
     * Set by the crop callback before the crop screen returns. The next onResume reads and clears
     * it and skips all reloading, so cached data can't replace the local avatar preview while the
     * upload is running.
     */
    boolean fromProfileUpdate = false;
    /**
     * Registered in onResume for the service filter. Each broadcast adds this activity as a
     * profile-change observer again, but only once the service instance exists.
     */
    BroadcastReceiver pubsubServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (ProfilePubsubListener.getInstance() != null) {
                ProfilePubsubListener.getInstance().addProfileChangeObserver(AccountActivity.this);
            }
        }
    };

    /**
     * Called on the main thread after a cache read, a finished load, an optimistic avatar change
     * or a rollback. onResume followed by the loader can deliver the same data twice in a row.
     */
    protected abstract void onUserDataLoaded(UserDataV7 cachedLoggedInUserData);

    /**
     * Receives the address from the email change screen. recentChange is already set when this
     * runs.
     */
    protected abstract void onEmailUpdated(String newEmail);

    /**
     * Called once from onCreate after the adapter is attached, so rows added here go straight into
     * it. mLoaderManager is still null at this point.
     */
    protected abstract void onCreateItems();
    /**
     * Created while the activity object is built, so it posts to the main thread. It is used only
     * to debounce profileUpdateRunnable.
     */
    private Handler profileUpdateHandler = new Handler();

    @Override
    protected void onAccountRemoved(final Account removedAccount) {
    }

    /**
     * Adds this activity as an observer when the service connects and removes it on disconnect.
     * onPause unbinds it and ignores the exception thrown if it was never bound.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            ProfilePubsubListener.getInstance().addProfileChangeObserver(AccountActivity.this);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(AccountActivity.this);
        }
    };
    /**
     * Reads the cached user data and refreshes the header and the subclass. If the user isn't
     * logged in, the exception is logged and nothing on screen changes.
     */
    private Runnable profileUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            UserDataV7 userDataV7 = null;
            try {
                userDataV7 = CertAuthenticationModel.getInstance().getCachedLoggedInUserData();
                updatAvatar(userDataV7);
                onUserDataLoaded(userDataV7);
            } catch (NotLoggedInException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                //ReleaseLogging Excpetion:
                Log.e("exceptionCaught", "exception:" + e.getMessage());
            }
        }
    };

    /**
     * Null data or an empty URL leaves both header views as they are. The background gets a
     * low-priority copy decoded at 150x150 and blurred with radius 15, while the avatar view loads
     * the same URL unchanged.
     */
    private void updatAvatar(final UserDataV7 userDataV7) {
        if (userDataV7 != null && !TextUtils.isEmpty(userDataV7.GetAvatarUrl())) {
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(userDataV7.GetAvatarUrl()))
                    .setRequestPriority(Priority.LOW);
            imageRequestBuilder.setResizeOptions(new ResizeOptions(150, 150));
            imageRequestBuilder.setPostprocessor(new BlurPostprocessor(this, 15));

            ImageRequest imageRequest = imageRequestBuilder.build();

            PipelineDraweeController controller = (PipelineDraweeController)
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .build();

            profile_nav_header_background.setController(controller);
            profile_nav_header_avatar.setImageURI(userDataV7.GetAvatarUrl());
        }
    }

    /**
     * Removes the pending row-triggered refresh so it can't run while the screen is paused. When
     * the profile service is used, this activity stops observing and the service is unbound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        profileUpdateHandler.removeCallbacks(profileUpdateRunnable);
        if (requiresProfilePubsub()) {
            if (ProfilePubsubListener.getInstance() != null) {
                ProfilePubsubListener.getInstance().removeProfileChangeObserver(this);
            }
            try {
                unbindService(
                        mServiceConnection);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Gives the base class no presenter; the verification presenter is kept in its own field.
     */
    @Override
    protected Presenter getPresenter() {
        return null;
    }

    /**
     * Order matters here: the layout must be set before any findViewById, and the adapter must be
     * attached before onCreateItems adds rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyAccountPresenter = new VerifyAccountPresenter(this,this);
        setContentView(R.layout.cux_activity_account);

        delayedHandler = new Handler();
        account_recycler = findViewById(R.id.account_recycler);
        account_swipe_refresh = findViewById(R.id.account_swipe_refresh);
        profile_nav_header_background = findViewById(R.id.profile_nav_header_background);
        profile_nav_progress_iv = findViewById(R.id.profile_nav_progress_iv);
        profile_nav_header_avatar = findViewById(R.id.profile_nav_header_avatar);
        nav_header_avatar_wrapper = findViewById(R.id.nav_header_avatar_wrapper);
        // A tap anywhere on the avatar wrapper opens the crop picker.
        nav_header_avatar_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditProfilePicture(v);
            }
        });

        mAdapter = new AccountAdapter();
        account_recycler.setAdapter(mAdapter);
        // onBackPressed hides this view first when it is visible.
        webView = findViewById(R.id.webView);

        resendUI = findViewById(R.id.resendUI);
        resendEmail = findViewById(R.id.resendEmail);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.account_title);

        onCreateItems();

        //hide name and tagline
        findViewById(R.id.profile_nav_header_nickname).setVisibility(View.GONE);
        // GONE removes the nickname from the layout, while INVISIBLE hides the second view but
        // keeps its space.
        findViewById(R.id.profile_nav_header_razer_id).setVisibility(View.INVISIBLE);

        account_swipe_refresh.setOnRefreshListener(onRefreshListener);
        account_swipe_refresh.setSize(SwipeRefreshLayout.LARGE);
        account_swipe_refresh.setColorSchemeResources(R.color.accent);

        // The recycler can't scroll vertically by itself.
        account_recycler.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mLoaderManager = getLoaderManager();

        // The resend bar appears only when the cached primary email is unverified. It is hidden
        // again by onEmailVerify or by loaded data showing a verified email. If the user isn't
        // logged in, the bar keeps its layout visibility.
        try {
            if (!CertAuthenticationModel.getInstance().getCachedLoggedInUserData().getFirstPrimaryEmail().Verified) {
                resendUI.setVisibility(View.VISIBLE);
            }
        } catch (NotLoggedInException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            //ReleaseLogging Excpetion:
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        resendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyAccountPresenter.onResendEmail();
            }
        });
    }

    /**
     * Detaches the refresh listener and stops the spinner. When the profile service is used, the
     * receiver is unregistered, and a failure (for example when onResume never registered it) is
     * only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        account_swipe_refresh.setOnRefreshListener(null);
        account_swipe_refresh.setRefreshing(false);
        if (requiresProfilePubsub()) {
            try {
                unregisterReceiver(pubsubServiceReceiver);
            } catch (Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
        }

        // Cancels a pending delayed reload so it can't reach the loader manager after destroy.
        delayGetUser.removeCallbacks(deleyGetUserRunnable);
        if (ProfilePubsubListener.getInstance() != null) {
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(this);
        }
    }

    /**
     * Picks one of three paths. After a crop, fromProfileUpdate is true, so nothing is loaded or
     * pushed. After an email change, the loader restarts with FORCE_REFRESH. Otherwise initLoader
     * reuses an existing loader and its last result, or starts one if there is none.
     */
    @Override
    protected void onResume() {
        super.onResume();

        boolean skipReload = fromProfileUpdate;
        if (fromProfileUpdate) {
            // Drop load when user changed profile image from this screen is true
            fromProfileUpdate = false;
        }
        if (recentChange && !skipReload) {
            recentChange = false;
            Bundle bundle = new Bundle();
            // onCreateLoader looks this value up under UserDataV7Loader.BEHAVIOR_KEY, so the
            // literal key here must equal that constant for the refresh to be forced.
            bundle.putSerializable("com.tallavik.cux.userdatav7loader.behavior", UserDataV7Loader.UserDataLoaderBehavior.FORCE_REFRESH);
            mLoaderManager.restartLoader(LOADER_USER_DATA, bundle, this);
        } else if (!skipReload) {
            mLoaderManager.initLoader(LOADER_USER_DATA, null, this);

        }
        // Cached data is pushed right away, so the rows fill before the loader finishes.
        try {
            UserDataV7 userDataV7 = CertAuthenticationModel.getInstance().getCachedLoggedInUserData();
            mUserDataV7 = userDataV7;
            if (mUserDataV7 != null && !skipReload) {
                onUserDataLoaded(mUserDataV7);
            }

            // This sits inside the try, so a logged-out user never starts the service. The
            // receiver is registered as not exported, so it only gets broadcasts from this app.
            // One second later the activity tries again to add itself as an observer, in case the
            // service instance exists by then, and any exception is ignored.
            if (requiresProfilePubsub()) {
                startService(new Intent(this, ProfilePubsubListener.class));
                registerReceiver(pubsubServiceReceiver, new IntentFilter(ProfilePubsubListener.KEY_SERVICE_FILTER), Context.RECEIVER_NOT_EXPORTED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ProfilePubsubListener.getInstance() != null) {
                                ProfilePubsubListener.getInstance().addProfileChangeObserver(AccountActivity.this);
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }, 1000);
            }
        } catch (NotLoggedInException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            //ReleaseLogging Excpetion:
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
    }

    @Override
    protected void onLoggedOut() {
        System.out.print("");
        finish();
    }

    /**
     * Handles two request codes, each only when the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            // A null bitmap from the downscale returns silently, with no progress animation and no
            // upload.
            Uri selectedImageUri = Uri.parse(data.getData().toString());
            Bitmap bm = ImageUtils.getDownScaledBitmap(AccountActivity.this, selectedImageUri);
            if (bm == null) return;

            Animation animation = AnimationUtils.loadAnimation(AccountActivity.this, R.anim.cux_profile_image_anim);
            profile_nav_progress_iv.startAnimation(animation);
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_PROFILE_PICTURE, bm);
            // restartLoader makes sure a new upload starts even if an earlier avatar loader still
            // exists.
            mLoaderManager.restartLoader(LOADER_AVATAR_PROFILE_UPDATE, bundle, this);
        }

        // recentChange is set before the subclass is told, so the next onResume forces a refresh.
        // A result without the extra changes nothing.
        if (requestCode == REQ_EMAIL_CHANGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("newEmail")) {
                    String newEmail = data.getStringExtra("newEmail");
                    recentChange = true;
                    onEmailUpdated(newEmail);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks only the first grant result. A grant reopens the picker with a null view, and a
        // denial shows a long toast.
        if (requestCode == REQ_SELECT_IMAGE_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                onEditProfilePicture(null);
            else
                Toast.makeText(this, R.string.profile_permission_request_toast, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // Loader args are read for the avatar upload and the user data's forced refresh. A null
        // bundle gives the avatar loader a null bitmap. Unknown ids return null.
        switch (i) {
            case LOADER_USER_DATA:
                // The flag is true only when the bundle holds FORCE_REFRESH. The email-change path
                // in onResume sets it, while pull-to-refresh and the delayed reload pass null, so
                // the flag is false for them.
                return new UserDataJWTV7Loader(this, bundle != null && bundle.getSerializable(UserDataV7Loader.BEHAVIOR_KEY)
                        == UserDataV7Loader.UserDataLoaderBehavior.FORCE_REFRESH);
            case LOADER_AVATAR_PROFILE_UPDATE:
                Bitmap bm = null;
                if (bundle != null)
                    bm = bundle.getParcelable(KEY_PROFILE_PICTURE);
                return new SetProfilePictureLoader(this, bm);
        }
        return null;
    }

    /**
     * Registered as a field initializer, since the activity result API requires registration
     * before the activity is started.
     */
    private final ActivityResultLauncher<CropImageContractOptions> cropImage = registerForActivityResult(new CropImageContract(),
            new ActivityResultCallback<CropImageView.CropResult>() {
                @Override
                public void onActivityResult(CropImageView.CropResult result) {
                    // A cancelled or failed crop changes nothing.
                    if (result.isSuccessful()) {
                        // use the cropped image
                        Uri selectedImageUri = result.getUriContent();
                        Bitmap bm = ImageUtils.getDownScaledBitmap(AccountActivity.this, selectedImageUri);
                        if (bm == null) return;

                        Animation animation = AnimationUtils.loadAnimation(AccountActivity.this, R.anim.cux_profile_image_anim);
                        profile_nav_progress_iv.setVisibility(View.VISIBLE);
                        profile_nav_progress_iv.startAnimation(animation);
                        // Set before the crop screen returns, so the following onResume won't
                        // reload over the preview.
                        fromProfileUpdate = true;
                        try {
                            UserDataV7 userDataV7 = CertAuthenticationModel.getInstance().getCachedLoggedInUserData();
                            // The current URL is kept for rollback. The cached data then points at
                            // the local cropped file and is rendered at once as an optimistic
                            // preview.
                            oldAvatarUrl = userDataV7.GetAvatarUrl();
                            userDataV7.SetAvatarUrl(selectedImageUri.toString());
                            updatAvatar(userDataV7);
                            onUserDataLoaded(userDataV7);

                        } catch (NotLoggedInException e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                            //ReleaseLogging Excpetion:
                            Log.e("exceptionCaught", "exception:" + e.getMessage());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(KEY_PROFILE_PICTURE, bm);
                        // Starts the upload of the downscaled bitmap whether or not the preview
                        // step above succeeded.
                        mLoaderManager.restartLoader(LOADER_AVATAR_PROFILE_UPDATE, bundle, AccountActivity.this);
                    }
                }
            });


    @Override
    public void onLoadFinished(Loader loader, final Object data) {
        // Results that arrive while the activity is finishing or destroyed are dropped.
        if (!isFinishing() && !isDestroyed())
            switch (loader.getId()) {
                case LOADER_USER_DATA:
                    account_swipe_refresh.setRefreshing(false);

                    // Valid user data is cached in Constants, where the 700 case reads it back,
                    // and then pushed to the subclass and the header.
                    if (data != null && data instanceof UserDataV7) {
                        UserDataV7 userDataV7 = (UserDataV7) data;

                        Constants.cachedAccountData = userDataV7;
                        onUserDataLoaded(userDataV7);
                        updatAvatar(userDataV7);
                        if (userDataV7.getFirstPrimaryEmail().Verified) {
                            resendUI.setVisibility(View.GONE);
                        }
                        // This break sits inside the if, so a result that isn't user data falls
                        // through to the avatar case below. There the progress view is hidden and
                        // an Exception result is reported.
                        break;
                    }
                // Hides the progress view and cancels its animation for both avatar and
                // fallen-through user data results. A successful upload does nothing more here.
                case LOADER_AVATAR_PROFILE_UPDATE:
                    if (profile_nav_progress_iv != null) {
                        profile_nav_progress_iv.setVisibility(View.GONE);
                        Animation animation = profile_nav_progress_iv.getAnimation();
                        if (animation != null) {
                            animation.cancel();
                        }
                    }
                    if (data instanceof Exception) {
                        // The id check limits the rollback to failed avatar uploads, and
                        // oldAvatarUrl is cleared so a later failure can't restore it twice.
                        if (loader.getId() == LOADER_AVATAR_PROFILE_UPDATE && oldAvatarUrl != null) {
                            try {
                                UserDataV7 userDataV7 = CertAuthenticationModel.getInstance().getCachedLoggedInUserData();
                                userDataV7.SetAvatarUrl(oldAvatarUrl);
                                oldAvatarUrl = null;
                                updatAvatar(userDataV7);
                                onUserDataLoaded(userDataV7);
                            } catch (NotLoggedInException e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                            }
                        }
                        // An IOException shows the no-network snackbar; any other exception shows
                        // its own message. This callback already runs on the main thread, so
                        // runOnUiThread runs the block at once.
                        if (data instanceof IOException) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.createNoNetworkSnackbarAndShow(AccountActivity.this, findViewById(android.R.id.content));
                                }
                            });
                        } else
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(findViewById(android.R.id.content), ((Exception) data).getMessage(), Snackbar.LENGTH_SHORT).show();
                                }
                            });
                    }
                    break;
                // A status other than OK pushes the last cached account data again, so the rows
                // return to their previous values.
                case 700:
                    if (data != null && data instanceof SynapseAuthenticationModel.Status) {
                        SynapseAuthenticationModel.Status status = (SynapseAuthenticationModel.Status) data;
                        if (status.code != SynapseAuthenticationModel.Code.OK) {
                            if (Constants.cachedAccountData != null) {
                                onUserDataLoaded(Constants.cachedAccountData);
                            }
                        }
                    }
                    break;
            }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * A visible web view is hidden instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up button behaves like back, so it also closes an open web view first.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * The view argument is ignored, and onRequestPermissionsResult passes null. A null source URI
     * leaves the choice of image to the cropper, and the crop is fixed to a square with guidelines
     * shown.
     */
    public void onEditProfilePicture(View view) {
        CropImageContractOptions cropImageOptions = new CropImageContractOptions(null, new CropImageOptions())
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1);

        cropImage.launch(cropImageOptions);
    }

    /**
     * All three arguments are ignored; only the resend button shows its spinner.
     * verificationResent and verificationResendFailed reset it.
     */
    @Override
    public synchronized void showProgress(int title, int description, boolean cancelable) {
        resendEmail.showProgress();
    }

    /**
     * Fetches and stores fresh user data off the main thread. Every exception is returned as the
     * result instead of thrown, so onPostExecute always runs on the main thread, but only a
     * UserDataV7 result changes the screen and errors are only logged.
     */
    private class UpdateProfileAndUiTastk extends AsyncTask<String, String, Object> {

        @Override
        protected Object doInBackground(final String... strings) {

            try {
                UserDataV7 userDataV7 = CertAuthenticationModel.getInstance().getAndSaveLoggedInUserData();
                return userDataV7;
            } catch (InvalidTokenException itex) {
                Log.e(TAG, Log.getStackTraceString(itex));
                //ReleaseLogging Excpetion:
                Log.e("exceptionCaught", "exception:" + itex.getMessage());
                return itex;
            } catch (IOException ioex) {
                Log.e(TAG, Log.getStackTraceString(ioex));
                //ReleaseLogging Excpetion:
                Log.e("exceptionCaught", "exception:" + ioex.getMessage());
                return ioex;
            } catch (CopException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                //ReleaseLogging Excpetion:
                Log.e("exceptionCaught", "exception:" + e.getMessage());
                return e;
            } catch (Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
                //ReleaseLogging Excpetion:
                Log.e("exceptionCaught", "exception:" + ex.getMessage());
                return ex;
            }

        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            if (result != null && result instanceof UserDataV7) {
                mUserDataV7 = (UserDataV7) result;
                updatAvatar(mUserDataV7);
                onUserDataLoaded(mUserDataV7);
            } else {
                if (result instanceof InvalidTokenException) {
                }
            }
        }
    }

    /**
     * Uses the thread pool executor, so the fetch doesn't wait behind other AsyncTasks on the
     * default serial executor.
     */
    @Override
    public void onProfileUpdate() {
        new UpdateProfileAndUiTastk().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logout runs on its own thread, and the splash screen opens and this task's activities finish
     * without waiting for it.
     */
    @Override
    public void onAccountDeleted() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                CertAuthenticationModel.getInstance().logout();
            }
        }.start();
        startActivity(CertAuthenticationModel.getInstance().getApplicationSplashIntent());
        finish();
        finishAffinity();
    }

    /**
     * injectNewCookies runs before the profile is fetched again, and the resend bar is hidden
     * without waiting for the result.
     */
    @Override
    public void onEmailVerify() {
        injectNewCookies();
        new UpdateProfileAndUiTastk().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        resendUI.setVisibility(View.GONE);
    }

    /**
     * Reloads user data without forcing a refresh, unless the activity is already destroyed or
     * finishing. It runs on the main looper through delayGetUser.
     */
    private Runnable deleyGetUserRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed() && !isFinishing())
                mLoaderManager.restartLoader(LOADER_USER_DATA, null, AccountActivity.this);
        }
    };
    private Handler delayGetUser = new Handler(Looper.getMainLooper());

    protected void launchPasswordUpdateScreen() {
        //open change password screen
        startActivity(IntentFactory.createChangePasswordntent(this,null));
    }

    /**
     * The result is handled in onActivityResult under REQ_EMAIL_CHANGE.
     */
    protected void launchEmailUpdateScreen() {
        startActivityForResult(IntentFactory.createChangeEmailIntent(this,null,null), REQ_EMAIL_CHANGE);

    }

    /**
     * Each add cancels the pending refresh and posts a new one 100 ms later. Ten rows added in a
     * row from onCreateItems therefore give one profileUpdateRunnable run, 100 ms after the tenth
     * add.
     */
    protected void addItemAt(AccountItem item, int position) {
        mAdapter.addItem(item, position);

        profileUpdateHandler.removeCallbacks(profileUpdateRunnable);
        profileUpdateHandler.postDelayed(profileUpdateRunnable, 100);
    }

    /**
     * Same as the other overload, with the arguments in the opposite order.
     */
    protected void addItemAt(int position, AccountItem item) {
        addItemAt(item, position);
    }

    /**
     * An unknown id gives -1 and is ignored. Unlike adding, removing doesn't schedule a profile
     * refresh.
     */
    protected void removeItemById(int itemId) {
        int position = mAdapter.getItemPositionById(itemId);
        if (position == -1) return;
        mAdapter.removeItem(position);
    }

    /**
     * Passes -1 as the position and, like every add, schedules the debounced refresh.
     */
    protected void addItem(AccountItem item) {
        addItemAt(item, -1);
    }

    protected AccountItem getItemById(int itemId) {
        return mAdapter.getItemById(itemId);
    }

    /**
     * Returns null when the id isn't in the adapter or when its row isn't currently laid out.
     */
    @Nullable
    protected RecyclerView.ViewHolder getViewHolderByItemId(int itemId) {
        RecyclerView recyclerView = account_recycler;
        if (recyclerView != null) {
            int pos = mAdapter.getItemPositionById(itemId);
            if (pos == -1) return null;
            return recyclerView.findViewHolderForAdapterPosition(pos);
        }
        return null;
    }

    @Nullable
    protected RecyclerView.ViewHolder getViewHolderByItemPosition(int pos) {
        RecyclerView recyclerView = account_recycler;
        if (recyclerView != null)
            return recyclerView.findViewHolderForAdapterPosition(pos);

        return null;
    }

    /**
     * Opens the one-line editor with no hint, no body text and no prefilled input.
     */
    protected void editString(String title, int position) {
        editString(title, "", "", "", position);
    }

    /**
     * The second argument goes into the prefilled-text slot, so it appears as editable input text
     * while the hint stays empty.
     */
    protected void editString(String title, String placeholder, int position) {
        editString(title, "", "", placeholder, position);
    }

    /**
     * The third argument is shown as body text above the input, and the input starts empty.
     */
    protected void editString(String title, String placeholder, String content,
                              int position) {
        editString(title, placeholder, content, "", position);
    }

    /**
     * The dialog is tagged with an adapter position, and on save the row found at that index is
     * cast to AccountItemEditable. The row must therefore stay at that index while the dialog is
     * open. The row's subtext changes first, with a failure only logged, and then the listener
     * gets the string. Body text is shown only when it isn't null or empty.
     */
    protected void editString(String title, String placeholder, String content, String prefilledText,
                              int position) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(getString(R.string.account_dialog_set_title, title))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(placeholder, prefilledText, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (dialog.getTag() instanceof Integer) {
                            int position = (int) dialog.getTag();
                            AccountItemEditable item = (AccountItemEditable) mAdapter.getItemByPosition(position);
                            try {
                                item.setSubText(SpannableString.valueOf(input.toString()));
                            } catch (Exception ex) {
                                Log.e(TAG, Log.getStackTraceString(ex));
                            }

                            if (item.getListener() != null) item.getListener().onEditSave(input.toString());
                        }
                    }
                })
                .positiveText(R.string.account_dialog_save)
                .negativeText(R.string.account_dialog_cancel)
                .tag(position);

        if (content != null && !content.isEmpty()) {
            builder.content(content);
        }

        builder.show();
    }


    /**
     * Unlike editString, saving here doesn't change the row's subtext; only the listener gets the
     * text. The maximum length comes from an integer resource and is set on the dialog's EditText
     * after it is shown.
     */
    protected void editLongString(String title, int position) {
        MaterialDialog dialog =
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.account_dialog_set_title, title))
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .customView(R.layout.cux_multiline_edittext, true)
                        .positiveText(R.string.account_dialog_save)
                        .negativeText(R.string.account_dialog_cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                EditText edit = dialog.getCustomView().findViewById(R.id.cux_dialog_multiline_edittext);
                                if (edit != null && dialog.getTag() instanceof Integer) {
                                    int position = (int) dialog.getTag();
                                    AccountItemEditable item = (AccountItemEditable) mAdapter.getItemByPosition(position);
                                    if (item.getListener() != null) item.getListener().onEditSave(edit.getText().toString());
                                }
                            }
                        })
                        .tag(position)
                        .show();
        EditText edit = dialog.getCustomView().findViewById(R.id.cux_dialog_multiline_edittext);
        edit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(getResources().getInteger(
                        R.integer.account_about_me_max_length))});
    }

    /**
     * The dialog opens on today's date, but the latest date that can be picked is the same day and
     * month thirteen years back. The chosen date uses the zero-based Calendar month and keeps the
     * current time of day, and the listener gets it as a Date.
     */
    protected void editDate(final int position) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                AccountItemEditable item = (AccountItemEditable) mAdapter.getItemByPosition(position);
                if (item != null) {
                    Calendar date = Calendar.getInstance();
                    date.set(year, month, day);
                    if (item.getListener() != null) item.getListener().onEditSave(date.getTime());
                }
            }
        }, year, month, day);

        // This moves cal only after the dialog has copied today's values, so only the limit is
        // thirteen years back.
        cal.add(Calendar.YEAR, -13);
        datePickerDialog.getDatePicker().setMaxDate(cal.getTime().getTime());

        datePickerDialog.show();
    }

    /**
     * Nothing is selected at first, and returning true from onSelection accepts each tap. On save,
     * indexes 0, 1 and 2 map to male, female and human, in the order of R.array.genders. Any other
     * index, such as -1 when nothing was picked, passes null to the listener.
     */
    protected void editGender(final int position) {
        new MaterialDialog.Builder(this)
                .title(R.string.account_dialog_gender)
                .items(R.array.genders)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        return true;
                    }
                })
                .positiveText(R.string.account_dialog_save)
                .negativeText(R.string.account_dialog_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AccountItemEditable item = (AccountItemEditable) mAdapter.getItemByPosition(position);
                        if (item != null) {
                            Gender gen = null;
                            switch (dialog.getSelectedIndex()) {
                                case 0:
                                    gen = Gender.male;
                                    break;
                                case 1:
                                    gen = Gender.female;
                                    break;
                                case 2:
                                    gen = Gender.human;
                                    break;
                            }
                            if (item.getListener() != null) item.getListener().onEditSave(gen);
                        }
                    }
                })
                .show();
    }

    /**
     * Stops the button spinner before confirming that the mail was sent.
     */
    @Override
    public void verificationResent() {
        resendEmail.reset();
        Snackbar.make(findViewById(android.R.id.content), R.string.cux_toast_text_sent_activity_verify_account, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Stops the spinner, then picks a message. An IOException shows the no-network snackbar. The
     * exact message "User is already verified." shows the already-verified text only when the
     * default language code contains "en"; every other case shows the generic send error.
     */
    @Override
    public void verificationResendFailed(Exception ex) {
        resendEmail.reset();
        if (ex instanceof IOException) {
            UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
        } else {
            if (ex.getMessage() != null && ex.getMessage().equals("User is already verified.")) {
                Locale.getDefault().getLanguage().toLowerCase();
                if (Locale.getDefault().getLanguage().toLowerCase().contains("en")) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.email_has_bee_verified, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.cux_toast_text_error_send_activity_verify_account, Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content), R.string.cux_toast_text_error_send_activity_verify_account, Snackbar.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Gives the login of the cached first primary email, or null when no user is logged in.
     */
    @Override
    public String emailToResend() {
        try {
            return CertAuthenticationModel.getInstance().getCachedLoggedInUserData().getFirstPrimaryEmail().Login;
        } catch (NotLoggedInException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }
}
