/*
 * Looks up the name and badge views of a student row once, when the row is inflated.
 */
package com.alletia.mobappiteachers.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alletia.mobappiteachers.R

/**
 * View binding of layout/row_student.xml (written here: no build step generates bindings).
 */
class RowStudentBinding private constructor(val root: View) {
    val studentName: TextView = root.findViewById(R.id.studentName)
    val badge: TextView = root.findViewById(R.id.badge)

    companion object {
        // Inflated unattached, with parent's layout params; the view is added to parent only when
        // attachToParent is true.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            RowStudentBinding(inflater.inflate(R.layout.row_student, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
