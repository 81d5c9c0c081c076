/*
 * Single-screen variant of the terms flow: it shows fixed terms text and collects the read and
 * consent tokens from the JSON last fetched by TOSGetIntentService. Agree stays locked until that
 * data is available, and completeReceiver runs procesJSONTOS again when a fetch still in progress
 * completes. Agree returns both tokens with RESULT_OK. Disagree only cancels, while back goes
 * through decline, which logs out a signed-in user. The static extract helpers let the calling
 * activity read the tokens from the result intent.
 */
package com.tallavik.android.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.services.TOSGetIntentService;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.dialogs.DeclineAgreement;
import com.tallavik.android.ui.utils.LoginUtils;
import com.tallavik.android.ui.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfConditionGDPRSimple extends Activity implements DeclineAgreement.DeclineDialogListener {

    private static final String TAG = "TermsOfConditionGDPR";
    boolean bottomed = false;
    Snackbar sb;
    private FragmentPagerAdapter adapter;
    private CuxV2AccentedButton iagree;
    private FrameLayout switcher;
    private CuxV2AccentedButton idisagree;
    private String scope;
    private AppCompatTextView termsOfCondition;

    private int currentItem;
    private StringBuffer readToken;
    private String finalToken;

    /**
     * Reads the ";"-joined tokens that the agree button stores under "readToken"; returns null
     * when there is no result intent or no such extra.
     */
    public static String extractReadToken(Intent data) {
        if (data == null)
            return null;

        return data.getStringExtra("readToken");
    }

    /**
     * The consent token is stored under the "finalToken" key.
     */
    public static String extractConsentToken(Intent data) {
        if (data == null)
            return null;

        return data.getStringExtra("finalToken");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before procesJSONTOS so the completion broadcast of a fetch in progress is
        // not missed; onDestroy unregisters it.
        registerReceiver(completeReceiver,new IntentFilter("com.tallavik.cux.services.TOSGetIntentService.KEY_FILTER_COMPLETED"), RECEIVER_NOT_EXPORTED);
        // the scope createTermsOfServiceRazerID was given, for the retry of the terms service
        if (scope == null) scope = getIntent().getStringExtra("scope");

        setContentView(R.layout.cux_tac_existing_gdpr_simple);

        termsOfCondition = findViewById(R.id.termsOfCondition);
        idisagree = findViewById(R.id.idisagree);

        LoginUtils.setUpTermsAndCondition(this, termsOfCondition, "#44d62c");

        iagree = findViewById(R.id.iagree);
        // Enabled only by procesJSONTOS once a service result exists.
        iagree.setEnabled(false);
        iagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (readToken != null)
                    intent.putExtra("readToken", readToken.toString());
                if (finalToken != null)
                    intent.putExtra("finalToken", finalToken);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Unlike decline, this path never logs out; it only closes the screen with
        // RESULT_CANCELED.
        idisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        procesJSONTOS();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here, but onCreate reads scope only from the intent's "scope" extra.
        outState.putString("scope", scope);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(completeReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back is treated as declining, so a signed-in user is logged out.
        decline();
    }

    private void showRetry() {
        sb = UiUtils.createNoNetworkSnackbarPersistentWithRetry(this, findViewById(android.R.id.content), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sb.dismiss();
                        // The button shows progress until completeReceiver calls reset.
                        iagree.showProgress();
                        startService(TOSGetIntentService.create(TermsOfConditionGDPRSimple.this, scope));
                    }
                });
        sb.show();
    }

    private void procesJSONTOS(){
        // Still loading: the button shows progress and completeReceiver reruns this method when
        // the service finishes.
        if(TOSGetIntentService.isRunning && TOSGetIntentService.getLastResult() == null){
            iagree.showProgress();
            // still loading, wait for the completion broadcast
            return;
        }
        // No result and no fetch running, so the only option is a retry.
        if(TOSGetIntentService.getLastResult() == null){
            showRetry();
            return;
        } else {
            JSONObject result = TOSGetIntentService.getLastResult();
            JSONArray sections;
            try {
                sections = result.getJSONArray("sections");
                readToken = new StringBuffer();
                // The tokens are joined as in the full variant, for example "a;b", with an empty
                // slot for a section that has no token.
                finalToken = result.getString("consent_token");
                for (int i = 0; i < sections.length(); i++) {
                    JSONObject section = sections.getJSONObject(i);
                    try {
                        if (i > 0)
                            readToken.append(";");
                        readToken.append(section.getString("read_token"));
                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }

                }
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                Log.e("exceptionCaught", "exception:" + e.getMessage());
            }
            iagree.setEnabled(true);
            iagree.reset();
        }

    }

    private void showConfirmDecline() {
        new DeclineAgreement().show(getFragmentManager(), "234234");

    }

    @Override
    public void dimiss() {
    }

    @Override
    public void decline() {
        setResult(RESULT_CANCELED);
        // A signed-in user is logged out on a background thread and the app restarts from its
        // launch activity in a cleared task; otherwise this screen just closes.
        if (CertAuthenticationModel.getInstance().isLoggedIn()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    CertAuthenticationModel.getInstance().logout();
                }
            }.start();

            startActivity(Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent()));
            finish();
            finishAffinity();
        } else {
            finish();
        }
    }

    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the button's progress state and reprocesses, which either enables agree or
            // offers a retry.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iagree.reset();
                    procesJSONTOS();
                }
            });
        }
    };
}
