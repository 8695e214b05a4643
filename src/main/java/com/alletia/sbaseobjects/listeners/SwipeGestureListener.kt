/*
 * Turns flings detected by a GestureDetector into swipes in four directions. onFling picks the
 * axis with the larger movement and checks distance and speed on that axis only. Subclasses
 * receive the result in onSwipe.
 */
package com.alletia.sbaseobjects.listeners

import android.view.GestureDetector
import android.view.MotionEvent

import kotlin.math.abs

/**
 * Reports flings as swipes in their main direction.
 */
abstract class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {

    companion object {
        /**
         * Minimum travel in pixels and minimum speed in pixels per second, checked on the main
         * axis.
         */
        private const val SWIPE_MIN_DISTANCE = 100
        private const val SWIPE_MIN_VELOCITY = 100
    }

    enum class Direction { LEFT, RIGHT, UP, DOWN }

    abstract fun onSwipe(direction: Direction)

    // A gesture is only followed when its down event is consumed.
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Without the start event no distance can be measured, so the fling is ignored.
        if (e1 == null) return false
        val dx = e2.x - e1.x
        val dy = e2.y - e1.y
        // Equal movement counts as vertical. For example, dx 150 and dy -40 is horizontal and
        // gives RIGHT if |velocityX| is at least 100; dx -80 is refused as too short.
        val direction = if (abs(dx) > abs(dy)) {
            if (abs(dx) < SWIPE_MIN_DISTANCE || abs(velocityX) < SWIPE_MIN_VELOCITY) return false
            if (dx > 0) Direction.RIGHT else Direction.LEFT
        } else {
            if (abs(dy) < SWIPE_MIN_DISTANCE || abs(velocityY) < SWIPE_MIN_VELOCITY) return false
            if (dy > 0) Direction.DOWN else Direction.UP
        }
        onSwipe(direction)
        return true
    }
}
