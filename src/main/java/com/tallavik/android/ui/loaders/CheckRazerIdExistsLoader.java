/*
 * Checks on a background thread whether the cached logged-in account has the fields the current
 * request needs, returning true only when every checked field is non-null and non-empty. Not being
 * logged in yields false, and a null result is never delivered.
 */
package com.tallavik.android.ui.loaders;

import android.content.Context;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.ui.base.IntentFactory;

public class CheckRazerIdExistsLoader extends BaseTaskLoader<Boolean> {
    public CheckRazerIdExistsLoader(Context context, SynapseAuthenticationModel authModel) {
        super(context);
    }

    @Override
    public Boolean loadInBackground() {
        UserDataV7 account = null;
        boolean hasRazerId = true;
        boolean hasNickname = true;
        try {
            account = CertAuthenticationModel.getInstance().getCachedLoggedInUserData();
            String razerId = account.GetRazerId();

            String nickname = account.GetNickname();
            // a field only has to be present when its request flag is not set
            if ((IntentFactory.getRequestedFieldFlags() & 4) != 4) {
                // When the flags include 4, this check is skipped, so an empty Razer ID still
                // passes.
                hasRazerId = (razerId != null && !razerId.isEmpty());

            }
            // Bit 8 controls the nickname check in the same way; with flags 12 neither field is
            // checked and the result is true.
            if ((IntentFactory.getRequestedFieldFlags() & 8) != 8) {
                if (nickname == null)
                    hasNickname = false;
                else if (nickname.isEmpty())
                    hasNickname = false;
            }
        }
        catch (NotLoggedInException ex) {
            Log.e("exceptionCaught", "exception:" + ex.getMessage());
            // Clearing one flag is enough, because the result requires both flags to be true.
            hasNickname = false;
        }
        return (hasRazerId && hasNickname);
    }

    @Override
    public void deliverResult(Boolean data) {
        if (data != null) {
            super.deliverResult(data);
        }
    }
}
