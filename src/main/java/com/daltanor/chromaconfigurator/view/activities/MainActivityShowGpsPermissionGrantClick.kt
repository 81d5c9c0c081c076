/*
 * A bound function reference that passes one Int to onPermissionGrantClick on its receiver.
 * Invoking it fails the cast unless the receiver is a MainActivity.
 */
package com.daltanor.chromaconfigurator.view.activities

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MainActivityShowGpsPermissionGrantClick internal constructor(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MainActivity::class.java, "onPermissionGrantClick", "onPermissionGrantClick(I)V", 0),
    Function1<Int, Any?> {
    override fun invoke(p1: Int) {
        (receiver as MainActivity).onPermissionGrantClick(p1)
    }
}
