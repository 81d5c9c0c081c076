/*
 * Returns the "device_name" entry of a product map as a sort key, or null when that key is absent.
 */
package com.daltanor.chromaconfigurator.view.activities

import java.util.HashMap

import kotlin.jvm.functions.Function1

internal object MainActivityGetProductsDeviceName : Function1<HashMap<String, String>, Comparable<*>?> {
    override fun invoke(map: HashMap<String, String>) = map["device_name"]
}
