/*
 * Password input field that installs AsteriskPasswordTransformationMethod on creation, so the
 * shown text passes through that transformation.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import com.daltanor.commonuicomponent.utils.AsteriskPasswordTransformationMethod

class RazerPasswordEditText constructor(
    context: Context,
    attrs: AttributeSet?
) : TextInputEditText(context, attrs) {

    init {
        transformationMethod = AsteriskPasswordTransformationMethod()
    }

}
