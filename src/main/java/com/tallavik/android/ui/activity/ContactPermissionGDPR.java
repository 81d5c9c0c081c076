/*
 * Runs a two-page marketing consent flow: a start page where the user agrees or disagrees, and an
 * accept page where newsletter choices are made and saved. The fragments drive the single Next
 * button through the callback interfaces, which set page, aggree and jsonObject. The button then
 * either moves to the accept page, records an explicit decline and finishes, or saves the
 * selection on a background task. On save, a non-exception result finishes with RESULT_OK, an
 * invalid refresh token restarts the app's launch task, and other errors show a snackbar.
 */
package com.tallavik.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.auth.model.MarketingItem;
import com.tallavik.android.auth.services.IntentServiceMarketingExplicitDecline;
import com.tallavik.android.auth.services.IntentServiceNewsLetter;
import com.tallavik.android.core.InvalidRefreshTokenException;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.fragment.FragmentContactPermissionAccept;
import com.tallavik.android.ui.fragment.FragmentContactPermissionStart;
import com.tallavik.android.ui.utils.UiUtils;

import java.io.IOException;

import org.json.JSONObject;

public class ContactPermissionGDPR extends AppCompatActivity implements FragmentContactPermissionStart.OnPermissionAction, FragmentContactPermissionAccept.OnAgreeActions {

    private RecyclerView recyclerView;
    private AsyncTask lastTask ;
    private int recyclerViewHeight = 0;
    private CuxV2AccentedButton next;
    int page;
    Snackbar sb;
    private AppCompatTextView welovetotext;
    private int weloveToTextHeight;
    private AppCompatTextView footer;
    private boolean aggree;
    private RadioGroup radioGroup;
    JSONObject jsonObject;

    @Override
    public void onBackPressed() {
        // The count is read before super.onBackPressed, because popping the back stack would
        // change it.
        boolean leavingFlow = getSupportFragmentManager().getBackStackEntryCount() == 0;
        super.onBackPressed();
        // The decline service is started only when back leaves the flow, not when it pops page 1
        // back to page 0.
        if (leavingFlow) {
            startService(new Intent(this, IntentServiceMarketingExplicitDecline.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_contact_permission_gdpr_base);
        startService(new Intent(this, IntentServiceNewsLetter.class));
        // commitAllowingStateLoss lets the transaction run even after instance state has been
        // saved, at the cost of it not being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.holder, new FragmentContactPermissionStart()).commitAllowingStateLoss();
        footer = findViewById(R.id.footer);

        next = findViewById(R.id.next);
        // Next stays disabled until a fragment calls onAccept, onDisagree or onEnableNext.
        next.setEnabled(false);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // page is set by the fragments through onPageId. On page 0 without agreement, the
                // decline service is started and the activity closes with RESULT_CANCELED.
                if(page == 0) {
                    if (aggree) {
                        // The page is added to the back stack so that back returns to the start
                        // page rather than leaving the flow.
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.holder, new FragmentContactPermissionAccept()).addToBackStack("accepted").commitAllowingStateLoss();
                    } else {
                        startService(new Intent(ContactPermissionGDPR.this, IntentServiceMarketingExplicitDecline.class));
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } else if(page == 1) {

                    // A save that is still RUNNING is cancelled before a new one starts, so a
                    // repeated tap replaces the pending request.
                    if (lastTask != null) {
                        if (lastTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                            lastTask.cancel(true);
                            lastTask = null;
                        }
                    }

                    lastTask = new AsyncTask<JSONObject, Void, Object>() {

                        @Override
                        protected Object doInBackground(JSONObject... strings) {
                            JSONObject object = strings[0];
                            try {
                                boolean isSaved = MarketingItem.saveNewsLetterSelection(ContactPermissionGDPR.this, object);
                                MarketingItem.setMarketingHasBeenShown(ContactPermissionGDPR.this, true);
                                return isSaved;
                            }
                            catch(Exception e) {
                                Log.e("exceptionCaught","exception:"+e.getMessage());
                                return e;
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                           next.showProgress();
                            
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            // No UI work is done once the activity is finishing. Otherwise the
                            // button's progress state is reset before the cancel check, so a
                            // cancelled task still clears it.
                            if (isFinishing()) {
                                return;
                            }

                            next.reset();

                            if (isCancelled()) {
                                return;
                            }

                            if (o instanceof Exception) {
                                if (o instanceof InvalidRefreshTokenException) {
                                    // An invalid refresh token restarts the app from its launch
                                    // activity in a fresh task and closes this task's activities.
                                    Intent i = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
                                    startActivity(i);
                                    finish();
                                    finishAffinity();


                                } else if (o instanceof IOException) {

                                    // IOExceptions get the no-network snackbar; any other
                                    // exception shows its message.
                                    UiUtils.createNoNetworkSnackbarAndShow(ContactPermissionGDPR.this, findViewById(android.R.id.content));
                                } else {
                                    Snackbar.make(findViewById(android.R.id.content), ((Exception) o).getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject);
                }
            }
        });
    }

    @Override
    public void onAccept() {
        next.setEnabled(true);
        aggree = true;
    }

    @Override
    public void onPageId(final int id) {
        this.page = id;
        // Page 0 shows the account-email note, and any other page shows the verified-address note.
        footer.setText(id == 0 ? R.string.cux_gdpr_note_that_razer_would_continue_send_you_email_that_are_necessary_for_the_operation_of_your_account_this_include_receipts_for_your_purchases_security_information_or_feature_related_emails_that_you_have_explicitly_requested_for : R.string.gdpr_note_offers_and_updates_will_only_be_sent_to_verified_email_address);
    }

    @Override
    public void onDisagree() {
        next.setEnabled(true);
        aggree = false;
    }

    @Override
    public void onDisableNext() {
        next.setEnabled(false);
    }

    @Override
    public void onEnableNext(final JSONObject jsonObject) {
        // Keeps the accept page's selection for the next tap on Next, which passes it to the save
        // task.
        this.jsonObject = jsonObject;
        next.setEnabled(true);
    }

    @Override
    public void showRetryFetch() {
        // The persistent snackbar stays on screen until retry dismisses it; each call replaces sb.
        sb = UiUtils.createNoNetworkSnackbarPersistentWithRetry(this, findViewById(android.R.id.content), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
               retry();
            }
        });
        sb.show();
    }

    /**
     * Restarts the newsletter service, dismisses the snackbar and broadcasts the accept fragment's
     * refresh action.
     */
    private void retry() {
        startService(new Intent(this, IntentServiceNewsLetter.class));
        sb.dismiss();
        sendBroadcast(new Intent(FragmentContactPermissionAccept.KEY_FILTER_REFRESH));
    }
}
