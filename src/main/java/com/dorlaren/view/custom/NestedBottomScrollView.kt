/*
 * Passes the new bottom edge to onNestedLayoutChange whenever a layout pass moves it; because
 * prevBottom starts at 0, the first layout with a nonzero bottom also fires.
 */
package com.dorlaren.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import timber.log.Timber

class NestedBottomScrollView(context: Context, attrs: AttributeSet?) :
    NestedScrollView(context, attrs) {
    private var prevBottom: Int = 0
    var onNestedLayoutChange: ((b: Int) -> Unit)? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (prevBottom != b) {
            onNestedLayoutChange?.invoke(b)
        }
        prevBottom = b;
        Timber.e("changed $changed , l $l, t $t, r $r, b $b $prevBottom")

    }
}
