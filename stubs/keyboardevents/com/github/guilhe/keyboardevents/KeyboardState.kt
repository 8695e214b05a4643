/*
 * Stand-in for the keyboard-events library (com.github.guilhe:keyboard-events), which the
 * registries here do not serve. Only what SKeyboardActivity calls.
 */
package com.github.guilhe.keyboardevents

enum class KeyboardState { OPEN, CLOSED }
