package com.tallavik.android.ui.view;

import com.tallavik.android.auth.model.SynapseAuthenticationModel;

/**
 * The Razer ID / nickname screen, driven by CreateRazerIdPresenter.
 */
public interface CreateRazerIdView extends View {
    String getRazerId();

    String getRazerNickname();

    void saveFailed(SynapseAuthenticationModel.Status reason);

    void saved();
}
