package com.tallavik.android.auth.certificate;

import android.content.Context;

import com.tallavik.android.auth.view.OOBEiSSIView;

/**
 * Sign-in with Twitch: the web-view flow of CertSSIPresenter.startTwitchLogin; the token it
 * catches goes through handleTwitch.
 */
public class CertSSITwitchPresenter extends CertSSIPresenter {

    public CertSSITwitchPresenter(Context context, OOBEiSSIView view) {
        super(context, view);
    }
}
