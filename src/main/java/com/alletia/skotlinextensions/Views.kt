/*
 * View shortcuts for enabling, visibility, text access, text watching, editor actions and toolbar
 * setup.
 */
package com.alletia.skotlinextensions

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

fun View.disable() {
    isEnabled = false
}

fun View.enable() {
    isEnabled = true
}

fun View.enableIf(condition: Boolean) {
    isEnabled = condition
}

/**
 * Use INVISIBLE as hiddenVisibility to keep the view's space.
 */
fun View.visibleIf(condition: Boolean, hiddenVisibility: Int = View.GONE) {
    visibility = if (condition) View.VISIBLE else hiddenVisibility
}

// The accessors get their own JVM names: getString()/setString() below take the plain ones.
var TextView.string: String
    @JvmName("getStringProperty") get() = text.toString()
    @JvmName("setStringProperty") set(value) {
        setText(value)
    }

fun TextView.getString(): String = text.toString()

/**
 * A null text leaves the view empty.
 */
fun TextView.setString(text: String?) {
    setText(text)
}

/**
 * Calls block with the whole new text after each change.
 */
fun TextView.onTextChanged(block: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        // Only the text after each change matters, so the other callbacks do nothing.
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // A null sequence is passed on as an empty string.
            block(s?.toString() ?: "")
        }

        override fun afterTextChanged(s: Editable?) = Unit
    })
}

/**
 * block's result tells whether the editor action was consumed.
 */
fun TextView.setOnEditorAction(block: () -> Boolean) {
    // The action id and key event are ignored, so every editor action runs the same block.
    setOnEditorActionListener { _, _, _ -> block() }
}

/**
 * Makes this toolbar the activity's action bar, configures it with block and makes its
 * navigation button go back.
 */
fun Toolbar.setup(activity: AppCompatActivity, block: ActionBar.() -> Unit) {
    activity.setSupportActionBar(this)
    // block configures the action bar, for example its title and whether the up button shows.
    activity.supportActionBar?.apply(block)
    // Set after setSupportActionBar, which installs its own navigation listener.
    setNavigationOnClickListener { activity.onBackPressed() }
}
