/*
 * Carries toggles and chosen effects back with their device, supplies the fragment manager and
 * parent view used to show a picker, and is told when a picker opens and closes.
 */
package com.daltanor.chromaconfigurator.view;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.commonbluetooth.base.BaseView;

/**
 * The screen that shows the picker dialogs of ChromaKitDialogPresenter.
 */
public interface ChromaKitDialogView extends BaseView {
    void onNotificationToggle(ChromaDevice device, boolean on);

    void onEffectSelected(boolean chromaOn, ChromaDevice device, Effect effect, int brightness);

    FragmentManager getFragmentManagerForView();

    View parent();

    void onPickerShown();

    void onPickerDismissed();
}
