/*
 * Placeholder loader whose background load always returns null, so each delivery through the base
 * loader carries only null.
 */
package com.tallavik.android.auth.certificate;

import android.content.Context;

import com.tallavik.android.auth.loaders.BaseTaskLoader;

public class GeneratOldTokens extends BaseTaskLoader<Object> {

    public GeneratOldTokens(final Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {

        return null;

    }

    @Override
    public void deliverResult(final Object data) {
        super.deliverResult(data);
    }
}
