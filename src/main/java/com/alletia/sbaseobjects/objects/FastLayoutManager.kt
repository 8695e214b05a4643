/*
 * A LinearLayoutManager whose smooth scrolls move at a fixed, faster speed. Each call builds a new
 * LinearSmoothScroller aimed at the position and starts it.
 */
package com.alletia.sbaseobjects.objects

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class FastLayoutManager : LinearLayoutManager {

    companion object {
        /**
         * Time to scroll one inch; LinearSmoothScroller divides it by the screen density to get
         * milliseconds per pixel.
         */
        private const val MILLISECONDS_PER_INCH = 15f
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                return super.computeScrollVectorForPosition(targetPosition)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // At 420 dpi this gives 15 / 420 ≈ 0.036 ms per pixel, so a 1000 px scroll takes
                // about 36 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
            }
        }
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)

    }

}
