/*
 * Looks up the name and badge views of a parental unit row once, when the row is inflated.
 */
package com.alletia.mobappiteachers.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alletia.mobappiteachers.R

/**
 * View binding of layout/row_parental_unit.xml (written here: no build step generates bindings).
 */
class RowParentalUnitBinding private constructor(val root: View) {
    val parentName: TextView = root.findViewById(R.id.parentName)
    val badge: TextView = root.findViewById(R.id.badge)

    companion object {
        // Inflating unattached and then adding the view keeps parent's layout params on the row.
        // Nothing is added when parent is null.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            RowParentalUnitBinding(inflater.inflate(R.layout.row_parental_unit, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
