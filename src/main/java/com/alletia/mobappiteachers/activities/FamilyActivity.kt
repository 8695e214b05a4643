/*
 * Lists the parental units of one student, whose id arrives in the launching intent, by observing
 * the local database filtered by that id, and shows an empty-state view when none exist. As in the
 * course list, each resume and each swipe runs the courses request, and its callback only stops
 * the spinner and reports failures. Tapping a unit opens a chat room whose id joins the signed-in
 * user's id and the unit's id. The options menu opens a broadcast screen for the same student.
 */
package com.alletia.mobappiteachers.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.adapters.ParentalUnitAdapter
import com.alletia.mobappiteachers.datamanager.courses
import com.alletia.mobappiteachers.datamanager.model.ParentalUnit
import com.alletia.mobappiteachers.helpers.TeachersActivity
import com.alletia.mobappiteachers.helpers.TeachersPreferences
import com.alletia.mobappiteachers.room.TeachersDatabase
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.getJson
import com.alletia.skotlinextensions.setup
import com.alletia.skotlinextensions.visibleIf
import kotlinx.android.synthetic.main.activity_family.*

const val KEY_STUDENT_ID = "studentId"

class FamilyActivity : TeachersActivity(), ParentalUnitAdapter.ParentalUnitListener {
    internal val adapter by lazy { ParentalUnitAdapter(this) }
    /**
     * Falls back to -1 when the extra is absent.
     */
    private val courseId by lazy { intent.getIntExtra(KEY_COURSE_ID, -1) }
    /**
     * Falls back to -1 when the extra is absent, and that value is then passed on to the database
     * query and the broadcast screen unchanged.
     */
    private val studentId by lazy { intent.getIntExtra(KEY_STUDENT_ID, -1) }
    private var isOnCreate = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family)

        toolbar.setup(this) {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.back)
        }

        swipe.setColorSchemeResources(R.color.colorAccent)
        swipe.setOnRefreshListener { getData() }

        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        // Every emission toggles the empty-state view and replaces every adapter item, so both
        // always match the latest database contents.
        TeachersDatabase.getParentalUnits(studentId) {
            it.observe(this, androidx.lifecycle.Observer {
                noData.visibleIf(it.isEmpty())
                adapter.setItems(it.toMutableList())
            })
        }
    }

    private fun getData(silent: Boolean = false) {
        swipe.isRefreshing = !silent
        // Runs the same courses request as the course list; the rows on this screen change only
        // through the database observer above.
        courses { success, error ->
            swipe.isRefreshing = false

            if (!success) error.alertDialog(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume shows the spinner; later ones, such as returning from a chat, refresh
        // silently.
        getData(!isOnCreate)
        isOnCreate = false
    }

    override fun onClick(item: ParentalUnit) {
        // Nothing happens when no user is stored; inside run, this is the user, so the activity is
        // named explicitly below.
        TeachersPreferences.user?.run {
            // For example, a user id of 7 and a unit id of 12 give the room id "7_12".
            val roomId = "${id}_${item.id}"
            val intent = Intent(this@FamilyActivity, ChatRoomActivity::class.java)
            intent.putExtra(KEY_ROOM_ID, roomId)
            // The target is passed as a JSON string because the intent carries only serializable
            // extras.
            intent.putExtra(KEY_TARGET, item.target.getJson())
            intent.putExtra(KEY_TARGET_ID, item.id)
            startActivityForResult(intent, -1, null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.broadcast, menu)
        // The menu inflated above is kept, and the superclass decides whether it is shown.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.broadcast -> {
                val intent = Intent(this, BroadcastActivity::class.java)
                // The broadcast screen receives the same student id that filters this list.
                intent.putExtra(KEY_STUDENT_ID, studentId)
                startActivityForResult(intent, -1, null)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
