/*
 * The presenter reads the entered credentials, the terms checkbox, both terms tokens and the
 * marketing opt-in. It reports back a success, a failure status or a network error.
 */
package com.tallavik.android.ui.view;

import android.text.SpannableString;
import android.text.method.MovementMethod;

import com.tallavik.android.auth.model.PasswordRuleModel;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;

/**
 * A sign-up form: credentials, terms tokens and the password rules shown while typing.
 */
public interface CreateAccountView extends View {
    String getEmail();

    String getPassword();

    boolean isTermsAndConditionsChecked();

    String getToSReadToken();

    String getTosFinalToken();

    boolean isMarketingOptInChecked();

    void createAccountSuccess();

    void createAccountFailed(SynapseAuthenticationModel.Status status);

    void noNetwork();

    /**
     * A movement method is what lets clickable spans inside the terms text react to taps.
     */
    void setTextTermsMovement(MovementMethod movement);

    void setTextTerms(SpannableString terms);

    void setPasswordRules(PasswordRuleModel[] rules);
}
