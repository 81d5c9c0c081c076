/*
 * A bound, argument-free function reference that calls onSettingsClick on its receiver. Invoking
 * it fails the cast unless the receiver is a MainActivity.
 */
package com.daltanor.chromaconfigurator.view.activities

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MainActivityShowBtScreenSettingsClick internal constructor(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, MainActivity::class.java, "onSettingsClick", "onSettingsClick()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as MainActivity).onSettingsClick()
    }
}
