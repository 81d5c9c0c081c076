package com.tallavik.android.auth.view;

import com.tallavik.android.core.Requires2FaException;

/**
 * A screen that moves on to two-factor input when the server asks for it.
 */
public interface OOBETFASCommonView extends OOBEView
{
    void onTFARequired(Requires2FaException exception);
}
