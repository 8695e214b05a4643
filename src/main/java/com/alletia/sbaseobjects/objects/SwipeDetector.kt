/*
 * Routes every touch on the given view to a gesture detector driven by the swipe listener,
 * replacing any touch listener the view had.
 */
package com.alletia.sbaseobjects.objects

import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat

import com.alletia.sbaseobjects.listeners.SwipeGestureListener

/**
 * Used to detect Swipe actions of the user
 */
class SwipeDetector(private val view: View, private val swipeListener: SwipeGestureListener) {

    private val gestureDetector: GestureDetectorCompat by lazy {
        GestureDetectorCompat(view.context, swipeListener)
    }

    init {
        view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    // When the detector does not consume the event, it goes to the view's own
                    // onTouchEvent, so the view's normal touch handling still runs.
                    return gestureDetector.onTouchEvent(event) || view.onTouchEvent(event)
                }
        })
    }
}
