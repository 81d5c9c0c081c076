/*
 * Saves a new Razer ID and/or nickname onto the cached logged-in account and pushes it through the
 * certificate authentication model. The outcome becomes a Status with a code and a user-facing
 * message. Known exception types map directly to codes, and other exceptions are classed by text
 * in their message. A result is handed on once per set of values, after which both fields are
 * cleared.
 */
package com.tallavik.android.ui.loaders;

import android.content.Context;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.RazerArgumentException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.ui.R;

import java.io.IOException;

// This loader updates the Razer Id and/or nickname on the user's account
public class RazerIDNicknameLoader extends BaseTaskLoader<SynapseAuthenticationModel.Status> {
    private String mID;
    private String mNickname;
    public RazerIDNicknameLoader(Context context, String id, String nickname) {
        super(context);

        mID = id;
        mNickname = nickname;
    }

    @Override
    public SynapseAuthenticationModel.Status loadInBackground() {
        // With neither value set there is nothing to save; null is returned and deliverResult
        // drops it.
        if (mID == null && mNickname == null)
            return null; // no valid data passed

        try {
            UserDataV7 acct = CertAuthenticationModel.getInstance().getCachedLoggedInUserData();
            // Only non-null fields are changed, so passing just a nickname leaves the cached Razer
            // ID as it was.
            if (mID != null)
                acct.SetRazerId(mID);
            if (mNickname != null)
                acct.SetNickname(mNickname);

            CertAuthenticationModel.getInstance().updateLoggedInUserData(acct);

            // This is reached only if the update call throws nothing; any exception skips the OK
            // status.
            return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.OK, "Saved Razer ID and/or nickname correctly");

        }
        catch (NotLoggedInException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
            return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NOT_LOGGED_IN, "not logged in");
        }
        catch (InvalidTokenException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
            // An invalid token is reported with the refresh-token code but with the same "not
            // logged in" text as the case above.
            return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.INVALID_REFRESH_TOKEN, "not logged in");
        }
        catch (IOException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
            return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, "no network");
        }
        catch (RazerArgumentException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
            // Argument errors are reported as a length problem and share the message used for the
            // "between 5" text below.
            return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.RAZER_ID_LENGTH_ERROR, getContext().getString(R.string.cux_v4_razer_id_must_be_between));
        }
        catch (Exception e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
            String errMsg = e.getMessage();
            if (errMsg != null) {
                // The texts are tested in order and the first match wins; for example, a message
                // containing both "ID is not available" and "between 5" is classed as not
                // available.
                if (errMsg.contains("ID is not available")) {
                    return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.RAZER_ID_NOT_AVAILABLE, getContext().getString(R.string.cux_v4_razerid_notavailable));
                }
                else if (errMsg.contains("between 5")) {
                    return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.RAZER_ID_LENGTH_ERROR, getContext().getString(R.string.cux_v4_razer_id_must_be_between));
                }
                else if (errMsg.contains("Razer ID can only contain letters")) {
                    return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.INVALID_RAZERID_CHARS, getContext().getString(R.string.cux_razer_id_can_only_contain));
                }

                // An unrecognised non-null message is shown as it stands under UNKNOWN; only a
                // null message falls back to the generic localized text.
                return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, errMsg);
            }
            else {
                return new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, getContext().getString(R.string.cux_v5_something_went_wrong));
            }
        }
    }

    @Override
    public void deliverResult(SynapseAuthenticationModel.Status data) {
        // A result is delivered only while mID or mNickname is set. Clearing both fields afterwards
        // means a later reload returns null and a cached result is not delivered again.
        if (data != null && (mID != null || mNickname != null)) {
            super.deliverResult(data);
            mID = null;
            mNickname = null;
        }
    }
}
