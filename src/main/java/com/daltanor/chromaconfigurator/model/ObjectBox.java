package com.daltanor.chromaconfigurator.model;

import android.content.Context;

import com.daltanor.chromaconfigurator.model.devices.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * Holds the app's single ObjectBox store. init must run before any adapter opens a box.
 */
public class ObjectBox {

    private static BoxStore boxStore;

    public static void init(Context context) {
        boxStore = MyObjectBox.builder().androidContext(context.getApplicationContext()).build();
    }

    public static BoxStore get() {
        return boxStore;
    }
}
