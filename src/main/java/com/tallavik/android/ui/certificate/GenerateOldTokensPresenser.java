/*
 * Presenter with no behaviour of its own, using its own type as the view type.
 */
package com.tallavik.android.ui.certificate;

import android.content.Context;

import com.tallavik.android.ui.presenter.Presenter;

public class GenerateOldTokensPresenser extends Presenter<GenerateOldTokensPresenser> {
    public GenerateOldTokensPresenser(final Context context, final GenerateOldTokensPresenser view) {
        super(context, view);
    }
}
