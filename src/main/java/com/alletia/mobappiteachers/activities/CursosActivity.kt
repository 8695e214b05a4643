/*
 * Shows the teacher's courses in a pull-to-refresh list whose rows come from observing the local
 * database, so the rows change whenever that data does. A separate courses request is run on every
 * resume and on each swipe; its callback only stops the spinner and shows an alert on failure. The
 * first resume shows the spinner, while later ones run silently. Tapping a course opens the
 * student list for that course, and the profile button opens the profile screen.
 */
package com.alletia.mobappiteachers.activities

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.adapters.CourseAdapter
import com.alletia.mobappiteachers.datamanager.courses
import com.alletia.mobappiteachers.datamanager.model.Course
import com.alletia.mobappiteachers.helpers.TeachersActivity
import com.alletia.mobappiteachers.room.TeachersDatabase
import com.alletia.skotlinextensions.alertDialog
import kotlinx.android.synthetic.main.activity_cursos.*

class CursosActivity : TeachersActivity(), CourseAdapter.CourseListener {
    internal val adapter by lazy { CourseAdapter(this) }
    // Stays true until the first onResume, so only the fetch that follows creation shows the
    // refresh spinner.
    private var isOnCreate = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cursos)

        swipe.setColorSchemeResources(R.color.colorAccent)
        swipe.setOnRefreshListener { getData() }

        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        // Each emission replaces every adapter item with a mutable copy of the current course
        // list.
        TeachersDatabase.getCourses { it.observe(this, Observer { adapter.setItems(it.toMutableList()) }) }

        profile.setOnClickListener {
            val intent = Intent(this, ProfileActivity::class.java)
            // A negative request code means no result is delivered back, so this behaves like a
            // plain start.
            startActivityForResult(intent, -1, null)
        }
    }

    private fun getData(silent: Boolean = false) {
        // A silent fetch leaves the spinner hidden.
        swipe.isRefreshing = !silent
        courses { success, error ->
            swipe.isRefreshing = false

            if (!success) error.alertDialog(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onCreate, so the first call is getData(false) with a visible spinner;
        // returning from the students or profile screen refreshes silently.
        getData(!isOnCreate)
        isOnCreate = false
    }

    override fun onClick(item: Course) {
        val intent = Intent(this, StudentsActivity::class.java)
        intent.putExtra(KEY_COURSE_ID, item.id)
        startActivityForResult(intent, -1, null)
    }
}
