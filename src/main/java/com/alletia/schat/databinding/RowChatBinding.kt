/*
 * Finds a chat row's bubble, message and date views once, when the row is inflated.
 */
package com.alletia.schat.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alletia.schat.R

/**
 * View binding of layout/row_chat.xml (written here: no build step generates bindings).
 */
class RowChatBinding private constructor(val root: View) {
    val bubble: View = root.findViewById(R.id.bubble)
    val message: TextView = root.findViewById(R.id.message)
    val date: TextView = root.findViewById(R.id.date)

    companion object {
        // The row is inflated unattached and added to parent only when attachToParent is true and
        // parent exists.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            RowChatBinding(inflater.inflate(R.layout.row_chat, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
