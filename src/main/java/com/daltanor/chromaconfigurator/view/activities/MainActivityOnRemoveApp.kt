/*
 * A bound function reference that passes one String to onRemoveChromaClicked on its receiver.
 * Invoking it fails the cast unless the receiver is a MainActivity.
 */
package com.daltanor.chromaconfigurator.view.activities

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MainActivityOnRemoveApp internal constructor(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MainActivity::class.java, "onRemoveChromaClicked", "onRemoveChromaClicked(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(p1: String) {
        (receiver as MainActivity).onRemoveChromaClicked(p1)
    }
}
