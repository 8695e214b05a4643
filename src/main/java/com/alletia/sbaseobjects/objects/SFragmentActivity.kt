/*
 * Base activity whose companion offers a keyboard-hiding helper that needs only a view.
 */
package com.alletia.sbaseobjects.objects

import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

open class SFragmentActivity : AppCompatActivity() {

    companion object {
        /**
         * Hides the soft keyboard shown for view's window.
         */
        fun amagarTeclat(view: View) {
            // Does nothing when the service is unavailable; flag 0 hides the keyboard
            // unconditionally.
            ContextCompat.getSystemService(view.context, InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
