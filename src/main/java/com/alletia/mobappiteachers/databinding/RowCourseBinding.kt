/*
 * Finds the views of a course row once, at inflation, so adapters reach them through fields
 * instead of repeated lookups.
 */
package com.alletia.mobappiteachers.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alletia.mobappiteachers.R

/**
 * View binding of layout/row_course.xml (written here: no build step generates bindings).
 */
class RowCourseBinding private constructor(val root: View) {
    val courseName: TextView = root.findViewById(R.id.courseName)
    val badge: TextView = root.findViewById(R.id.badge)
    val bar: ImageView = root.findViewById(R.id.bar)

    companion object {
        // Always inflates unattached, with parent's layout params, and adds the view to parent
        // itself when attachToParent is true and parent is not null.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            RowCourseBinding(inflater.inflate(R.layout.row_course, parent, false).also { if (attachToParent) parent?.addView(it) })
    }
}
