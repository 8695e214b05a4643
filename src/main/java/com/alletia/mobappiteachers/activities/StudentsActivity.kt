/*
 * Shows the students of one course, read from the local Room database as LiveData, and refreshes
 * remote data through the courses call on first resume, on later resumes and on swipe. The refresh
 * callback only stops the spinner and reports failure; the list and the empty-state text change
 * solely through the database observer. Tapping a student or the broadcast menu item opens another
 * screen and passes the course id on.
 */
package com.alletia.mobappiteachers.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.adapters.StudentAdapter
import com.alletia.mobappiteachers.datamanager.courses
import com.alletia.mobappiteachers.datamanager.model.Student
import com.alletia.mobappiteachers.helpers.TeachersActivity
import com.alletia.mobappiteachers.room.TeachersDatabase
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.setup
import com.alletia.skotlinextensions.visibleIf

/**
 * Extra key used for both the FamilyActivity and BroadcastActivity intents built here.
 */
const val KEY_COURSE_ID = "courseId"

class StudentsActivity : TeachersActivity(), StudentAdapter.StudentListener {

	internal val adapter: StudentAdapter by lazy { StudentAdapter(this) }
	/**
	 * Read once on first use; it is -1 when the launching intent has no course id, and that value
	 * is then passed unchanged to the query and to child screens.
	 */
	private val courseId: Int by lazy { intent.getIntExtra(KEY_COURSE_ID, -1) }
	/**
	 * True until the first onResume, so only the resume right after creation shows the refresh
	 * spinner.
	 */
	private var isOnCreate = true

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_students)
		findViewById<Toolbar>(R.id.toolbar).setup(this) {
			setDisplayHomeAsUpEnabled(true)
			setHomeAsUpIndicator(R.drawable.back)
		}

		findViewById<SwipeRefreshLayout>(R.id.swipe).setColorSchemeResources(R.color.colorAccent)
		findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener { getData() }

		findViewById<RecyclerView>(R.id.list).apply {
			layoutManager = LinearLayoutManager(this@StudentsActivity)
			adapter = this@StudentsActivity.adapter
		}

		// The observer follows this activity's lifecycle; each emission hands the full list to
		// setItems and shows the no-data text when it is empty.
		TeachersDatabase.getStudents(courseId) { liveData ->
			liveData.observe(this@StudentsActivity, Observer { items ->
				findViewById<TextView>(R.id.noData).visibleIf(items.isEmpty())
				adapter.setItems(items.toMutableList())
			})
		}
	}

	/**
	 * With silent false the spinner shows from the start; either way the callback clears it and
	 * shows the failure message in an alert dialog.
	 */
	private fun getData(silent: Boolean = false) {
		findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = !silent
		courses { success: Boolean, message: String ->
			findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
			if (!success) message.alertDialog(this)
		}
	}

	override fun onResume() {
		super.onResume()
		// On the first resume isOnCreate is true, so getData(false) shows the spinner; later
		// resumes, such as returning from FamilyActivity, refresh silently.
		getData(!isOnCreate)
		isOnCreate = false
	}

	override fun onClick(item: Student) {
		startActivity(Intent(this, FamilyActivity::class.java).apply {
			putExtra(KEY_COURSE_ID, courseId)
			putExtra(KEY_STUDENT_ID, item.id)
		})
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.broadcast, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.broadcast -> {
				startActivity(Intent(this, BroadcastActivity::class.java).apply {
					putExtra(KEY_COURSE_ID, courseId)
				})
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}
}
