/*
 * Stand-in for the keyboard-events library (com.github.guilhe:keyboard-events), which the
 * registries here do not serve. Only what SKeyboardActivity calls.
 */
package com.github.guilhe.keyboardevents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object KeyboardStateLiveData {

    private val state = MutableLiveData<KeyboardState>()

    fun getState(): LiveData<KeyboardState> = state

    /**
     * Called on the main thread; emits only when the state changes.
     */
    internal fun update(newState: KeyboardState) {
        if (state.value != newState) state.value = newState
    }
}
