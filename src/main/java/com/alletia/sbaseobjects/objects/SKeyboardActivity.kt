/*
 * An activity base that turns keyboard visibility changes into three overridable hooks. They are
 * called in order: onKeyboardChanged, then onKeyboardOpen or onKeyboardClosed.
 */
package com.alletia.sbaseobjects.objects

import android.os.Bundle

import androidx.lifecycle.Observer

import com.github.guilhe.keyboardevents.KeyboardState
import com.github.guilhe.keyboardevents.KeyboardStateLiveData
import com.github.guilhe.keyboardevents.bindKeyboardStateEvents
import com.github.guilhe.keyboardevents.isKeyboardOpen

/**
 * A Activity with keyboard events
 */
open class SKeyboardActivity : SFragmentActivity() {

    open protected fun onKeyboardChanged(visible: Boolean) {
    }

    open protected fun onKeyboardOpen() {

    }

    open protected fun onKeyboardClosed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing with the activity as owner stops callbacks once it is destroyed. The observer
        // is registered before bindKeyboardStateEvents is called. Visibility is read with
        // isKeyboardOpen rather than from the state argument.
        KeyboardStateLiveData.getState().observe(this, object : Observer<KeyboardState> {
            override fun onChanged(state: KeyboardState) {
                onKeyboardChanged(isKeyboardOpen())
                if (isKeyboardOpen())
                    onKeyboardOpen()
                else
                    onKeyboardClosed()
            }
        })
        bindKeyboardStateEvents()
    }
}
