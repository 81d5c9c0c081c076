/*
 * Reads the requesting app's client id, secret, scopes and name from the intent and shows a dialog
 * that cannot be cancelled, so the user must pick allow or deny. Allow fetches third-party tokens
 * on a background thread and reports them, or an error, to the RazerContentTokenProvider instance;
 * deny reports at once. Either way the activity finishes after reporting.
 */
package com.tallavik.android.ui.content_provider;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.ui.R;

import org.json.JSONObject;

/**
 * Asks the signed-in user whether another app (KEY_APP_NAME) may use the account with the asked
 * scopes. Accepting fetches that app's tokens; the answer goes back to the waiting
 * RazerContentTokenProvider (accept, deny or error).
 */
public class RazerAuthorizeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String clientId = getIntent().getStringExtra("KEY_CLIENT_ID");
        final String clientSecret = getIntent().getStringExtra("KEY_CLIENT_SECRET_KEY");
        final String[] scopes = getIntent().getStringArrayExtra("KEY_SCOPES_ARRAY");
        String appName = getIntent().getStringExtra("KEY_APP_NAME");
        // The title falls back to the client id when no app name is given. The message lists one
        // scope per line, or is empty when no scopes were sent.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cux_authorize_title, TextUtils.isEmpty(appName) ? clientId : appName))
                .setMessage(scopes == null ? "" : TextUtils.join("\n", scopes))
                .setCancelable(false)
                .setPositiveButton(R.string.cux_authorize_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on click, but the activity stays until the token
                        // request ends in onPostExecute.
                        fetchTokens(clientId, scopes, clientSecret);
                    }
                })
                .setNegativeButton(R.string.cux_authorize_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        provider().deny(RazerAuthorizeActivity.this);
                        finish();
                    }
                })
                .show();
    }

    private RazerContentTokenProvider provider() {
        return RazerContentTokenProvider.getProviderInstance();
    }

    /**
     * Runs on the thread-pool executor, so it does not wait behind other AsyncTasks queued on the
     * default serial executor.
     */
    private void fetchTokens(final String clientId, final String[] scopes, final String clientSecret) {
        // The result is typed Object so that one value can carry either the parsed JSONObject or
        // the exception that stopped the request, for onPostExecute to sort out.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    return new JSONObject(CertAuthenticationModel.getInstance().getThirdPartyTokens(clientId, scopes, clientSecret));
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // A response counts as success only if it has access_token; a JSONObject without
                // one, such as an error body, goes to error.
                if (o instanceof JSONObject && ((JSONObject) o).has("access_token")) {
                    JSONObject json = (JSONObject) o;
                    String scope = json.optString("scope", null);
                    // Scopes granted by the server (space-separated) are preferred; without a
                    // scope field, the requested scopes are reported. A missing expires_in becomes
                    // 0.
                    provider().accept(RazerAuthorizeActivity.this, json.optString("access_token"), json.optString("refresh_token"),
                            json.optLong("expires_in"), scope == null ? scopes : scope.split(" "));
                } else {
                    // The message is the exception's own, or else error_description, or "no access
                    // token" when that field is absent.
                    provider().error(RazerAuthorizeActivity.this, o instanceof Exception ? ((Exception) o).getMessage()
                            : ((JSONObject) o).optString("error_description", "no access token"));
                }
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
