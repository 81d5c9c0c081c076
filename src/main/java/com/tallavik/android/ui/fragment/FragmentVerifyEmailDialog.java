/*
 * Asks the user to verify an email address before using the listed features. createInstance puts
 * the FeatureItem array and the email in the arguments and sets the listener on the instance. The
 * resend button goes through VerifyAccountPresenter, which reports back through the
 * VerifyAccountView callbacks. Each onResume sizes the window, binds ProfilePubsubListener so
 * onEmailVerify can arrive, and starts a background check that dismisses the dialog if the email
 * is already verified. onPause unbinds the service, removes the observer and cancels a running
 * check. OnConfirmListener is told about okay, dismissal and verification.
 */
package com.tallavik.android.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.core.LoginData;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.components.CuxV2AccentedStroke3Dp;
import com.tallavik.android.ui.presenter.VerifyAccountPresenter;
import com.tallavik.android.ui.services.ProfilePubsubListener;
import com.tallavik.android.ui.utils.Constants;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.VerifyAccountView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FragmentVerifyEmailDialog extends DialogFragment implements VerifyAccountView, ProfilePubsubListener.IProfileChange {


    private CuxV2AccentedButton cancel;
    private CuxV2AccentedButton okay;
    private AppCompatTextView title;
    private AppCompatTextView body;
    private RecyclerView recycler;
    private AppCompatTextView tryAgain;
    private CuxV2AccentedStroke3Dp resendButton;
    private String email;
    private VerifyAccountPresenter presenter;

    private static final int TYPE_CONFIRM = 0;
    private static final int TYPE_ERROR = 1;
    private AppCompatTextView sent;
    private OnConfirmListener mListener;
    private CuxV2AccentedButton okayButton;
    private View parent;
    /**
     * The check started by the latest onResume, kept so that onPause can cancel it.
     */
    private AsyncTask lastTask;

    public interface OnConfirmListener {
        void onOkay(DialogFragment dialog);

        void onDismiss();
        void onEmailVerified();
    }


    private int type;

    /**
     * A null items array throws, but email may be null. The listener is held in a field, not in
     * the arguments Bundle.
     */
    public static FragmentVerifyEmailDialog createInstance(FeatureItem[] items, String email, OnConfirmListener listener) {
        if (items == null)
            throw new RuntimeException("features cant be null");
        Bundle b = new Bundle();
        FragmentVerifyEmailDialog dialog = new FragmentVerifyEmailDialog();
        dialog.setOnConfirmListener(listener);
        b.putParcelableArray("features", items);
        b.putString("email",email);
        dialog.setArguments(b);


        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // getArguments is used without a null check, so the dialog has to be built through
        // createInstance.
        email = args.getString("email");
        parent = inflater.inflate(R.layout.cux_dialog_verify_email, null);
        title = parent.findViewById(R.id.title);
        body = parent.findViewById(R.id.body);
        sent = parent.findViewById(R.id.sent);
        tryAgain = parent.findViewById(R.id.tryAgain);
        okayButton = parent.findViewById(R.id.okayButton);
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener receives this dialog and decides whether to close it; the okay
                // button does not dismiss the dialog itself.
                if (mListener != null) {
                    mListener.onOkay(FragmentVerifyEmailDialog.this);
                }
            }
        });

        resendButton = parent.findViewById(R.id.resendButton);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The presenter reports the result through verificationResent or
                // verificationResendFailed.
                presenter.onResendEmail();
            }
        });
        recycler = parent.findViewById(R.id.recycler);
        // Starts empty, so a missing or unconvertible features entry gives an empty list.
        // Arrays.copyOf with FeatureItem[].class turns the returned Parcelable[] into a typed
        // array.
        FeatureItem[] items = new FeatureItem[0];
        try {
            Parcelable[] stored = args.getParcelableArray("features");
            items = Arrays.copyOf(stored, stored.length, FeatureItem[].class);
        }
        catch (Exception e){

        }
        // Two or more items get the plural message; zero or one item gets the single-feature
        // message.
        body.setText(items.length > 1 ? R.string.email_verification_is_required_if_you_want_to_use_the_following_features : R.string.this_feature_requires_email_verification);
        presenter = new VerifyAccountPresenter(getActivity(),this);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(new FeatureRecycler(Arrays.asList(items)));
        return parent;
    }

    /**
     * User data read from the cache in onResume and replaced by the background fetch;
     * onEmailVerify reads its UUID.
     */
    UserDataV7 dataV7;

    @Override
    public void onResume() {
        int width;
        // Read from the cache before the task starts, so the task has a UUID to fetch with.
        dataV7 = ModelCache.getInstance(getActivity()).getAuthenticationModel().getCachedUserData();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // screen width minus a 32dp margin on each side
        width = (size.x - UiUtils.dpToPixel(32) * 2);
        // For example, if the display is 1080 px wide and dpToPixel(32) returns 96, the width is
        // 1080 - 192 = 888. The height is left unchanged.
        params.width = width;

        getDialog().getWindow().setAttributes(params);

        super.onResume();
        // Bound on every resume and unbound in onPause. BIND_AUTO_CREATE creates the service if it
        // is not already running.
        getActivity().bindService(new Intent(getActivity(),ProfilePubsubListener.class),mServiceConnection, Context.BIND_AUTO_CREATE);
        // Runs on the thread pool with email as strings[0] and resolves to true only when that
        // email's login is marked verified.
        lastTask = new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(final String... strings) {
                try {
                    // Refreshes the session token, then fetches fresh user data by UUID, and also
                    // publishes it to Constants.cachedAccountData.
                    String copSession = ModelCache.getInstance(getActivity()).getAuthenticationModel().refreshAndGetCopSessionToken();
                    dataV7 = ModelCache.getInstance(getActivity()).getAuthenticationModel().getUserDataV7(dataV7.getUUID(),copSession);
                    Constants.cachedAccountData = dataV7;
                    System.out.print("");
                }
                catch (Exception e){
                    try {
                        Log.e("exceptionCaught", "exception:" + e.getMessage());
                    }
                    catch (Exception try2){
                        return false;
                    }
                }
                try{
                    if(dataV7 == null)
                        return false;
                    int c = dataV7.GetEmailLoginCount();
                    for(int i = 0; i < c; i++){
                        LoginData l = dataV7.GetEmailLogin(i);
                        // The match ignores case and requires Verified on that same login; other
                        // verified logins don't count. A null email throws here, which is caught
                        // and gives false.
                        if(strings[0].equalsIgnoreCase(l.Login) && l.Verified)
                            return true;
                    }
                }
                catch (Exception e){
                    return false;
                }
                return false;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                // On true the listener is notified, then the dialog closes; on false it stays
                // open. A cancelled AsyncTask does not run onPostExecute.
                if(result) {
                    if(mListener!=null)
                        mListener.onEmailVerified();
                    FragmentVerifyEmailDialog.this.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,email);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unbindService(mServiceConnection);
        // getInstance may return null, so the observer is removed only when an instance exists.
        if (ProfilePubsubListener.getInstance() != null)
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(FragmentVerifyEmailDialog.this);
        if(lastTask!=null){
            // Only a running task is cancelled; cancel(true) interrupts its thread and skips
            // onPostExecute.
            if(lastTask.getStatus().equals(AsyncTask.Status.RUNNING)){
                lastTask.cancel(true);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setTitle(null);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, so after verification the listener sees onEmailVerified
        // followed by onDismiss.
        if (mListener != null)
            mListener.onDismiss();
    }


    @Override
    public void hideProgress() {
        resendButton.reset();
    }

    private class FeatureItemVeiwHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView itemNumber;
        public AppCompatTextView itemTitle;
        public AppCompatTextView itemDescription;

        public FeatureItemVeiwHolder(final View itemView) {
            super(itemView);
            itemNumber = itemView.findViewById(R.id.itemNumber);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            itemDescription = itemView.findViewById(R.id.itemDescription);
        }

        /**
         * A null position leaves the number unset, which happens when the list has a single item.
         */
        public void bind(FeatureItem item, Integer position) {
            itemTitle.setText(item.title);
            itemDescription.setText(item.description);
            if (position != null) {
                itemNumber.setText(position.toString());
            }
        }
    }

    @Override
    public void verificationResent() {
        // After a successful resend the button is hidden and the sent label is shown.
        resendButton.setEnabled(true);
        resendButton.reset();
        sent.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.GONE);
    }


    @Override
    public void verificationResendFailed(Exception e) {
        // Matches the exact message. English-language locales get the verified toast and others
        // get the generic error toast.
        if (e.getMessage() != null && e.getMessage().equals("User is already verified.")) {
            String deviceLanguage = Locale.getDefault().getLanguage();
            deviceLanguage = deviceLanguage.toLowerCase();
            if (Locale.getDefault().getLanguage().toLowerCase().contains("en")) {
                Toast.makeText(getActivity(), R.string.email_has_bee_verified, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.cux_toast_text_error_send_activity_verify_account, Toast.LENGTH_SHORT).show();
            }

        } else if (e instanceof IOException) {
            // An IOException shows the no-network snackbar anchored to the dialog's root view.
            UiUtils.createNoNetworkSnackbarAndShow(getActivity(), parent);
        } else {
            Toast.makeText(getActivity(), R.string.cux_toast_text_error_send_activity_verify_account, Toast.LENGTH_SHORT).show();
        }
        tryAgain.setVisibility(View.VISIBLE);
        // After 3000 ms the try-again label is hidden and the button reset; any exception during
        // that delayed reset is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    resendButton.reset();
                    tryAgain.setVisibility(View.GONE);
                } catch (Exception ex) {

                }
            }

        }, 3000);

    }

    @Override
    public void close() {

    }


    @Override
    public void showProgress(final int title, final int des, final boolean hideBack) {

    }

    @Override
    public String emailToResend() {
        // The email from the arguments, which the presenter uses for the resend request.
        return email;
    }

    @Override
    public void onAccountDeleted() {

    }

    @Override
    public void onProfileUpdate() {

    }

    /**
     * A title and description pair written to the Parcel in that order; the Parcel constructor
     * reads them back in the same order.
     */
    public static class FeatureItem implements Parcelable {
        private String title;
        private String description;

        public FeatureItem(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public FeatureItem(final Parcel in) {
            this.title = in.readString();
            this.description = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(title);
            dest.writeString(description);
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public FeatureItem createFromParcel(Parcel in) {
                return new FeatureItem(in);
            }

            @Override
            public FeatureItem[] newArray(int size) {
                return new FeatureItem[size];
            }
        };
    }

    private class FeatureRecycler extends RecyclerView.Adapter<FeatureItemVeiwHolder> {

        private List<FeatureItem> items;

        public FeatureRecycler(List<FeatureItem> thisList) {
            items = thisList;
        }

        @Override
        public FeatureItemVeiwHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // The single-item layout is used only when the list has exactly one item.
            return new FeatureItemVeiwHolder(LayoutInflater.from(getActivity()).inflate(items.size() == 1 ? R.layout.cux_dialog_verify_email_feature_item_single : R.layout.cux_dialog_verify_email_feature_item, null));
        }

        @Override
        public void onBindViewHolder(final FeatureItemVeiwHolder holder, final int position) {
            // Numbers are 1-based and only for lists of more than one: three items show 1, 2 and
            // 3, and a single item shows none.
            holder.bind(items.get(position), items.size() > 1 ? position + 1 : null);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Registering on connect and removing on disconnect or pause ties profile notifications to the
            // binding made in onResume.
            ProfilePubsubListener.getInstance().addProfileChangeObserver(FragmentVerifyEmailDialog.this);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // The platform calls this when the service's connection is lost, and the observer is
            // removed then.
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(FragmentVerifyEmailDialog.this);
        }
    };

    /**
     * Called through the pubsub observer. It refreshes user data on a separate thread and discards
     * the result, then notifies the listener and dismisses at once without waiting for that
     * thread, and only when a listener is set.
     */
    @Override
    public void onEmailVerify() {

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String copSession = ModelCache.getInstance(getActivity()).getAuthenticationModel().refreshAndGetCopSessionToken();
                    // Uses the dataV7 that onResume assigned, reading its UUID.
                    ModelCache.getInstance(getActivity()).getAuthenticationModel().getUserDataV7(FragmentVerifyEmailDialog.this.dataV7.getUUID(),copSession);
                    System.out.print("");
                }
                catch (Exception e){
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                }
            }
        };
        t.start();
        if(mListener!=null){
            mListener.onEmailVerified();
            dismiss();
        }
    }

    /**
     * Returns this for chaining. The listener lives only in this instance and is not saved in the
     * arguments.
     */
    public FragmentVerifyEmailDialog setOnConfirmListener(OnConfirmListener mListener) {
        this.mListener = mListener;
        return this;
    }
}
