package com.tallavik.android.ui.activity.account;

import com.tallavik.android.core.Gender;

import java.util.Date;

/**
 * Edits of one account row: the row was tapped, and the value the edit dialog saved (text, birth
 * date or gender).
 */
public interface AccountItemEditableListener {
    void onEditRequested(int adapterPosition);

    void onEditSave(String value);

    void onEditSave(Date value);

    void onEditSave(Gender value);
}
