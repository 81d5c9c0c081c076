package com.daltanor.commonbluetooth.base;

import android.content.Context;

/**
 * The view side of a BasePresenter. The presenter reads its context from here when none was set.
 */
public interface BaseView {
    Context getContext();
}
