/*
 * Helpers that edit a ConstraintLayout's constraints through a cloned ConstraintSet, with or
 * without an animated transition, plus helpers that set several views' visibility in a set.
 */
package com.alletia.skotlinextensions

import android.transition.AutoTransition
import android.transition.Transition
import android.transition.TransitionListenerAdapter
import android.transition.TransitionManager
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat

/**
 * Copies the layout's constraints, lets block change them and applies the result.
 */
fun ConstraintLayout.cloneSet(block: ConstraintSet.() -> Unit) {
    ConstraintSet().apply {
        // Cloning first lets block edit the current constraints; applyTo then writes them back.
        clone(this@cloneSet)
        block()
        applyTo(this@cloneSet)
    }
}

/**
 * Like cloneSet, animating the changes; onEnd runs when the animation ends.
 */
fun ConstraintLayout.animateSetChanges(duration: Long = 300, onEnd: (() -> Unit)? = null, block: ConstraintSet.() -> Unit) {
    // A layout that was never laid out does not animate: the changes apply at once.
    if (!ViewCompat.isLaidOut(this)) {
        cloneSet(block)
        onEnd?.invoke()
        return
    }
    // AutoTransition fades out, moves and resizes, then fades in.
    val transition = AutoTransition()
    transition.setDuration(duration)
    transition.addListener(object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            onEnd?.invoke()
        }
    })
    // Must come before the change: it records the start state and animates to what cloneSet
    // applies.
    TransitionManager.beginDelayedTransition(this, transition)
    cloneSet(block)
}

/**
 * Each view is addressed by its id in the set.
 */
fun ConstraintSet.setVisibilities(visibility: Int, views: List<View>) {
    views.forEach { setVisibility(it.id, visibility) }
}

fun ConstraintSet.setVisibilities(visible: Boolean, vararg ids: Int) {
    // false means GONE, so the hidden views take no space.
    ids.forEach { setVisibility(it, if (visible) View.VISIBLE else View.GONE) }
}
