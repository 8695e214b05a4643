/*
 * Stand-in for the keyboard-events library (com.github.guilhe:keyboard-events), which the
 * registries here do not serve. Only what SKeyboardActivity calls.
 */
package com.github.guilhe.keyboardevents

import android.app.Activity
import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import java.util.WeakHashMap

/**
 * Share of the window's height the soft keyboard must cover to count as open.
 */
private const val OPEN_THRESHOLD = 0.15f

private val openStates = WeakHashMap<Activity, Boolean>()

/**
 * Follows the soft keyboard of this activity's window: each insets change updates
 * isKeyboardOpen() and KeyboardStateLiveData.
 */
fun Activity.bindKeyboardStateEvents() {
    val root = window.decorView
    ViewCompat.setOnApplyWindowInsetsListener(root) { view: View, insets: WindowInsetsCompat ->
        val keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val open = view.height > 0 && keyboardHeight > view.height * OPEN_THRESHOLD
        openStates[this] = open
        KeyboardStateLiveData.update(if (open) KeyboardState.OPEN else KeyboardState.CLOSED)
        ViewCompat.onApplyWindowInsets(view, insets)
    }
    ViewCompat.requestApplyInsets(root)
}

fun Activity.isKeyboardOpen(): Boolean = openStates[this] == true
