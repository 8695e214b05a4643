/*
 * A button with two states. shortenButton saves the text and widths, clears the text and animates
 * the width down to the height. expandButton animates back to the saved width and then restores
 * the layout width and the text. The shortened flag makes repeated calls no-ops, and animator
 * holds the running animation so a new one can cancel it.
 */
package com.alletia.sbaseobjects.objects

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

/**
 * A button that shrinks to a round "busy" button while some work runs (shortenButton) and grows
 * back afterwards (expandButton).
 */
class SProgressButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    companion object {
        private const val ANIMATION_DURATION = 300L
    }

    /**
     * Guards both calls, so shorten and expand alternate.
     */
    private var shortened = false
    private var savedText: CharSequence? = null
    /**
     * Measured pixel width, used as the target of the expand animation.
     */
    private var savedWidth = 0
    /**
     * Layout param width such as MATCH_PARENT or WRAP_CONTENT, restored after expanding.
     */
    private var savedLayoutWidth = 0
    private var animator: ValueAnimator? = null

    /**
     * Hides the text and narrows the button to its height.
     */
    fun shortenButton() {
        if (shortened) return
        // Cancelling runs the old animation's end listener, so an expand in progress restores the
        // text and layout width before they are saved again.
        animator?.cancel()
        shortened = true
        savedText = text
        savedWidth = width
        savedLayoutWidth = layoutParams.width
        text = ""
        // For example, 300 by 48 px shrinks from 300 to 48 px wide over 300 ms.
        animateWidth(width, height) {}
    }

    /**
     * Widens the button back and restores its text. Does nothing unless shortened.
     */
    fun expandButton() {
        if (!shortened) return
        animator?.cancel()
        shortened = false
        // Starts from the current width, which may be partway through a shrink.
        animateWidth(width, savedWidth) {
            // The original layout width (e.g. match_parent) takes over again.
            layoutParams = layoutParams.apply { width = savedLayoutWidth }
            text = savedText
        }
    }

    private fun animateWidth(from: Int, to: Int, onEnd: () -> Unit) {
        animator = ValueAnimator.ofInt(from, to).apply {
            setDuration(ANIMATION_DURATION)
            addUpdateListener {
                // Each frame writes a fixed pixel width and requests a new layout.
                layoutParams = layoutParams.apply { width = it.animatedValue as Int }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }
            })
            start()
        }
    }
}
