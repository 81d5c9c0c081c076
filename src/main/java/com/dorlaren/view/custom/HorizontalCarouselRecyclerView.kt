/*
 * Shows a horizontal carousel that scales and fades each item by its distance from the view's
 * centre. initialize must run first. It installs the layout manager, the spacing decoration and
 * the adapter, and registers an observer that pads both sides once layout is done. onScrollChanged
 * runs each child's centre through a Gaussian curve to set the ImageView's scale and alpha. When
 * scrolling comes to rest, onScrollSnap receives this view.
 */
package com.dorlaren.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.helper.CarouselDecoration
import com.dorlaren.helper.ChromaModeLayoutManager
import com.dorlaren.helper.SmoothLayoutManager
import timber.log.Timber
import kotlin.math.exp
import kotlin.math.pow

class HorizontalCarouselRecyclerView(context: Context, attrs: AttributeSet) :
    RecyclerView(context, attrs) {

    private var isScrolledBySystem: Boolean = false
    /**
     * Called with this view each time scrolling settles into the idle state; when null, no one is
     * told.
     */
    var onScrollSnap: ((RecyclerView) -> Unit)? = null
    private var snapPosition = -1

    fun <T : ViewHolder> initialize(newAdapter: Adapter<T>) {
        with(this) {
            layoutManager = ChromaModeLayoutManager(context, RecyclerView.HORIZONTAL, false).setSpeedOfSmooth(
                SmoothLayoutManager.X_100)
            // Lets items draw into the side padding that the observer adds, so neighbours stay
            // visible beside the centred item.
            clipToPadding = false
            addItemDecoration(CarouselDecoration(resources.getDimensionPixelSize(R.dimen._30dp)))
            adapter = newAdapter
            // Only onChanged is overridden, so the padding is recalculated on full data-set
            // changes but not on item range notifications.
            newAdapter.registerAdapterDataObserver(observer)
            adapter?.stateRestorationPolicy = Adapter.StateRestorationPolicy.ALLOW
            itemAnimator = null
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            SCROLL_STATE_DRAGGING -> {
                println("Scrolling now")

            }

            SCROLL_STATE_IDLE -> {
                Timber.e("testing SCROLL_STATE_IDLE ")
                onScrollSnap?.invoke(this)
            }
        }
    }


    /**
     * Runs only when called, and nothing in this class calls it; the work is posted so that child
     * positions reflect the finished layout.
     */
    fun onScrollChanged() {
        post {
            for (i in 0 until childCount) {
                val scrollViewChild = getChildAt(i)
                val imageView = scrollViewChild.findViewById<ImageView>(R.id.ivMode)
                val centerx = (scrollViewChild.left + scrollViewChild.right) / 2

                // With scaleFactor .4 and offset 1, scale is 1.4 at the centre and sinks toward 1;
                // in a 1080-px view, a child centred at 690 is 150 px off, giving 1 + .4·e^-0.5 ≈
                // 1.24.
                val scaleValue = getGaussianScale(
                    centerx,
                    1f, .4f, 150.0
                )
                // The narrower spread and the .5 subtraction give alpha 0.9 at the centre, falling
                // toward 0.5; 100 px off, it is about 0.74.
                val alphaVal = getGaussianScale(
                    centerx,
                    1f, .4f, 100.0
                ) - .5f
                Timber.e("testing onScrollChanged  pos $i  centerx $alphaVal value $scaleValue")
                adjustView(imageView!!, scaleValue, alphaVal)
            }
        }
    }


    private fun adjustView(child: View, scaleValue: Float, alphaPercent: Float) {
        child.alpha = alphaPercent
        child.scaleX = scaleValue
        child.scaleY = scaleValue
    }

    private fun getGaussianScale(
        childCenterX: Int,
        minScaleOffest: Float,
        scaleFactor: Float,
        spreadFactor: Double
    ): Float {
        return (scaleFactor * exp(
            -(childCenterX.toDouble() - this.width / 2).pow(2.0) / (2 * spreadFactor.pow(
                2.0
            ))
        ) + minScaleOffest).toFloat()
    }

    /**
     * Pads the list horizontally so the first item can sit at the center.
     */
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() {
            post {//to load by default image at center need to wait for layout set up
                try {
                    val width = this@HorizontalCarouselRecyclerView.width
                    val paddingCardView = getChildAt(0).width
                    // Example: a 1080-px view with 300-px items gets 390 px on each side.
                    val padding = width / 2 - paddingCardView / 2
                    setPadding(padding, 0, padding, 0)
                    Timber.e("testing registerAdapterDataObserver $padding")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.e("testing registerAdapterDataObserver ${Unit}")
                }
            }
        }
    }

}
