/*
 * Walks from the course list down to a chat intent, using the server's fixed data of three
 * courses. Each test starts logged in, clicks rows and takes the next started activity through
 * next. It checks the extras each screen hands to the following one: the course id, the student
 * id, and then the room id, the target id and a JSON ChatTarget. It also covers badges, the
 * no-data views, the broadcast menu entries and a pull to refresh that fails.
 */
package com.alletia.mobappiteachers.activities

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alletia.mobappiteachers.AppTest
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.helpers.TeachersPreferences
import com.alletia.schat.model.ChatTarget
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CursosActivityTest : AppTest() {

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun coursesShowNameAndBadgeAndOpenStudentsOrProfile() {
        val cursos = startLoggedIn()
        waitUntil { cursos.adapter.itemCount == 3 }
        val first = row(cursos, 0)
        assertEquals("1r ESO A", text(first, R.id.courseName))
        assertEquals("2", text(first, R.id.badge))
        // The third course shows no badge. The badge is INVISIBLE rather than GONE, so the row
        // keeps its layout.
        assertEquals(View.INVISIBLE, row(cursos, 2).findViewById<View>(R.id.badge).visibility)

        first.performClick()
        assertEquals(1, next(cursos, StudentsActivity::class.java).intent.getIntExtra(KEY_COURSE_ID, -1))
        cursos.findViewById<View>(R.id.profile).performClick()
        next(cursos, ProfileActivity::class.java)
    }

    @Test
    fun failedPullToRefreshShowsTheMessageAndKeepsTheCourses() {
        val cursos = startLoggedIn()
        waitUntil { cursos.adapter.itemCount == 3 }
        // Switching the stored teacher to id 99 makes the server answer the refresh with its own
        // error message.
        TeachersPreferences.user = TeachersPreferences.user!!.copy(id = 99)
        val swipe = cursos.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // SwipeRefreshLayout has no public way to fire its listener. The private mListener field
        // is therefore read by reflection and called as a swipe would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(swipe.isRefreshing)
        waitUntil { dialogMessage() != null }
        assertEquals("Unknown teacher", dialogMessage())
        // The spinner only has to stop some time after the dialog. The three courses already
        // loaded must survive the failure.
        idleFor(500)
        assertFalse(swipe.isRefreshing)
        assertEquals(3, cursos.adapter.itemCount)
    }

    @Test
    fun studentsOpenTheirFamilyWhoseUnitsOpenTheChat() {
        val cursos = startLoggedIn()
        waitUntil { cursos.adapter.itemCount == 3 }
        row(cursos, 0).performClick()
        val students = next(cursos, StudentsActivity::class.java)
        waitUntil { students.adapter.itemCount == 2 }
        assertEquals(View.GONE, students.findViewById<View>(R.id.noData).visibility)
        assertEquals("Pau Vidal", text(row(students, 0), R.id.studentName))
        // Both the students screen and the family screen offer the broadcast item; they pass the
        // course id and the student id respectively.
        shadowOf(students).clickMenuItem(R.id.broadcast)
        assertEquals(1, next(students, BroadcastActivity::class.java).intent.getIntExtra(KEY_COURSE_ID, -1))

        row(students, 0).performClick()
        val family = next(students, FamilyActivity::class.java)
        assertEquals(101, family.intent.getIntExtra(KEY_STUDENT_ID, -1))
        waitUntil { family.adapter.itemCount == 2 }
        assertEquals("Núria Vidal", text(row(family, 0), R.id.parentName))
        assertEquals("2", text(row(family, 0), R.id.badge))
        shadowOf(family).clickMenuItem(R.id.broadcast)
        assertEquals(101, next(family, BroadcastActivity::class.java).intent.getIntExtra(KEY_STUDENT_ID, -1))

        row(family, 0).performClick()
        val chat = shadowOf(family).nextStartedActivity
        assertEquals(ChatRoomActivity::class.java.name, chat.component?.className)
        assertEquals("5_1001", chat.getStringExtra(KEY_ROOM_ID))
        assertEquals(1001, chat.getIntExtra(KEY_TARGET_ID, -1))
        // The target travels as JSON under KEY_TARGET and is compared after Gson decodes it, so
        // the JSON field names must match ChatTarget's.
        assertEquals(ChatTarget("fam_1001", "air-1001", "Núria Vidal"), Gson().fromJson(chat.getStringExtra(KEY_TARGET), ChatTarget::class.java))

        val toolbar = family.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(family.isFinishing)
    }

    @Test
    fun studentsAndFamiliesWithoutRowsShowNoData() {
        val cursos = startLoggedIn()
        waitUntil { cursos.adapter.itemCount == 3 }
        // Course 3 has no students, and the second student of course 1 has no family units, so
        // both lists show noData.
        row(cursos, 2).performClick()
        val students = next(cursos, StudentsActivity::class.java)
        waitUntil { students.findViewById<View>(R.id.noData).visibility == View.VISIBLE }
        row(cursos, 0).performClick()
        val course1 = next(cursos, StudentsActivity::class.java)
        waitUntil { course1.adapter.itemCount == 2 }
        row(course1, 1).performClick()
        val family = next(course1, FamilyActivity::class.java)
        waitUntil { family.findViewById<View>(R.id.noData).visibility == View.VISIBLE }
    }
}
