/*
 * Drives the broadcast screen end to end against the server. Each test logs in, waits for the
 * three courses, then builds BroadcastActivity from an intent that carries either a course id or a
 * student id. send types a message, clicks the button, notes whether the sending animation was
 * visible, and returns the text of the dialog that follows. historyOf then connects as a family
 * unit and reads back its chat history, so delivery is checked on the receiving side rather than
 * inside the activity.
 */
package com.alletia.mobappiteachers.activities

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alletia.mobappiteachers.AppTest
import com.alletia.mobappiteachers.FamilySocket
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.helpers.TeachersApplication
import com.alletia.mobappiteachers.helpers.TeachersPreferences
import com.alletia.skotlinextensions.color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BroadcastActivityTest : AppTest() {

    /**
     * Logs in and waits for the course list first, so the session and course data are in place.
     * Only then is the broadcast screen built, with the single id extra.
     */
    private fun open(key: String, id: Int): BroadcastActivity {
        val cursos = startLoggedIn()
        waitUntil { cursos.adapter.itemCount == 3 }
        return Robolectric.buildActivity(BroadcastActivity::class.java, Intent().putExtra(key, id)).setup().get()
    }

    /**
     * Written by send and read by the first test after send returns. It holds whether R.id.anim
     * was visible 300 ms after the click.
     */
    private var animShown = false

    private fun send(activity: BroadcastActivity, text: String): String {
        activity.findViewById<EditText>(R.id.message).setText(text)
        activity.findViewById<View>(R.id.action).performClick()
        // Waits 300 ms before sampling the animation's visibility, and only then waits for the
        // reply dialog.
        idleFor(300)
        animShown = activity.findViewById<View>(R.id.anim).visibility == View.VISIBLE
        waitUntil { dialogMessage() != null }
        return dialogMessage()!!
    }

    /**
     * Connects as the unit and waits until its history has arrived. It then closes the socket and
     * returns only the message texts, so callers can use contains.
     */
    private fun historyOf(roomId: String, unitId: Int): List<String> {
        val family = FamilySocket(roomId, unitId)
        waitUntil { family.history != null }
        family.close()
        return family.history!!.map { it.message }
    }

    @Test
    fun broadcastToACourseReachesEachOfItsFamilies() {
        val activity = open(KEY_COURSE_ID, 1)
        val limit = activity.findViewById<TextView>(R.id.messageLimit)
        val action = activity.findViewById<View>(R.id.action)
        waitUntil { activity.findViewById<TextView>(R.id.hint).text.isNotEmpty() }
        assertEquals(activity.getString(R.string.broadcast_hint_curs, "1r ESO A"), activity.findViewById<TextView>(R.id.hint).text.toString())
        assertEquals("0/300", limit.text.toString())
        assertFalse(action.isEnabled)

        val text = "Demà no hi ha classe"
        // At 300 characters, the limit itself, the counter turns color_ko. The text is then
        // replaced with the 20-character message, which gives 20/300 and enables the button.
        activity.findViewById<EditText>(R.id.message).setText("x".repeat(300))
        assertEquals(activity.color(R.color.color_ko), limit.currentTextColor)
        activity.findViewById<EditText>(R.id.message).setText(text)
        assertEquals("20/300", limit.text.toString())
        assertNotEquals(activity.color(R.color.color_ok), limit.currentTextColor)
        assertTrue(action.isEnabled)
        assertEquals(activity.getString(R.string.broadcast_send_success), send(activity, text))
        assertTrue(animShown)
        // Back or an outside touch can't dismiss the success dialog. Only its OK button closes it,
        // and that also finishes the activity.
        assertFalse(shadowOf(ShadowDialog.getShownDialogs().last()).isCancelable)
        clickDialogOk()
        assertTrue(activity.isFinishing)
        // Course 1 must reach units 1001 and 1002, and must not reach 1003.
        assertTrue(historyOf("5_1001", 1001).contains(text))
        assertTrue(historyOf("5_1002", 1002).contains(text))
        assertFalse(historyOf("5_1003", 1003).contains(text))
    }

    @Test
    fun broadcastToAStudentsFamilyReachesItsUnits() {
        val activity = open(KEY_STUDENT_ID, 104)
        waitUntil { activity.findViewById<TextView>(R.id.hint).text.isNotEmpty() }
        assertEquals(activity.getString(R.string.broadcast_hint_family, "Carla Roca"), activity.findViewById<TextView>(R.id.hint).text.toString())
        assertEquals(activity.getString(R.string.broadcast_send_success), send(activity, "Reunió dijous"))
        assertTrue(historyOf("5_1004", 1004).contains("Reunió dijous"))
        assertTrue(historyOf("5_1005", 1005).contains("Reunió dijous"))
    }

    @Test
    fun missingIdsUnknownIdsRefusalsAndNoUser() {
        // The server refuses course 3, and its message is shown as is. The screen stays open with
        // the button and the input enabled, so the teacher can send again.
        val refused = open(KEY_COURSE_ID, 3)
        assertEquals("No targets", send(refused, "Hola"))
        assertFalse(refused.isFinishing)
        assertTrue(refused.findViewById<View>(R.id.action).isEnabled)
        assertTrue(refused.findViewById<View>(R.id.message).isEnabled)
        clickDialogOk()

        // With no stored user, sending shows the default web-service error message instead of a
        // server reply.
        TeachersPreferences.user = null
        val noUser = Robolectric.buildActivity(BroadcastActivity::class.java, Intent().putExtra(KEY_COURSE_ID, 1)).setup().get()
        assertEquals(TeachersApplication.app.getString(R.string.ws_error_message_default), send(noUser, "Hola"))

        // No id, an unknown course id and an unknown student id each make the activity finish by
        // itself after setup.
        for (intent in listOf(Intent(), Intent().putExtra(KEY_COURSE_ID, 77), Intent().putExtra(KEY_STUDENT_ID, 777))) {
            val activity = Robolectric.buildActivity(BroadcastActivity::class.java, intent).setup().get()
            waitUntil { activity.isFinishing }
        }
    }
}
