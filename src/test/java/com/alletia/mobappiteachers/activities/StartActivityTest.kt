/*
 * Tests the launch screen in its paths. With no token it shows the login form after a delay. With
 * a stored token it opens the course list and finishes. A login stores the user and the token and
 * opens the course list on a new, cleared task. A failed login shows the server's text, stores
 * nothing and starts no screen.
 */
package com.alletia.mobappiteachers.activities

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.alletia.mobappiteachers.AppTest
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.helpers.TeachersApplication
import com.alletia.mobappiteachers.helpers.TeachersPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartActivityTest : AppTest() {

    private fun start() = Robolectric.buildActivity(StartActivity::class.java, launchIntent()).setup().get()

    /**
     * The inputs and the two actions. They are hidden at first, disabled during a login and
     * enabled again after a failure.
     */
    private val form = listOf(R.id.email, R.id.password, R.id.forgotPassword, R.id.action)

    @Test
    fun loggedOutStartShowsTheLoginForm() {
        val activity = start()
        assertTrue(activity.application is TeachersApplication)
        // Hidden right after setup; after 2700 ms every view of the form is visible.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.email).visibility)
        idleFor(2700)
        form.forEach { assertEquals(View.VISIBLE, activity.findViewById<View>(it).visibility) }
    }

    @Test
    fun loggedInStartOpensCoursesAndFinishes() {
        // A stored token alone is enough to skip the form.
        TeachersPreferences.token = "stored"
        val activity = start()
        assertEquals(CursosActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        idleFor(600)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logInStoresTheUserAndOpensCoursesOnAClearedTask() {
        val activity = start()
        // LoginPrefill fills the form with TEACHER_MAIL and TEACHER_PASSWORD, as the next two
        // checks confirm.
        LoginPrefill(activity).run()
        assertEquals(TEACHER_MAIL, activity.findViewById<EditText>(R.id.email).text.toString())
        assertEquals(TEACHER_PASSWORD, activity.findViewById<EditText>(R.id.password).text.toString())
        activity.findViewById<View>(R.id.action).performClick()
        form.forEach { assertFalse(activity.findViewById<View>(it).isEnabled) }

        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CursosActivity::class.java.name, intent.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        val user = TeachersPreferences.user!!
        assertEquals("Anna", user.name)
        assertEquals(user.token, TeachersPreferences.token)
        // After a login, the stored token is also the chat manager's idSchoolDirectory.
        assertEquals(user.token, TeachersApplication.app.chatManager.idSchoolDirectory)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndEnablesTheForm() {
        val activity = start()
        activity.findViewById<EditText>(R.id.email).setText(TEACHER_MAIL)
        activity.findViewById<EditText>(R.id.password).setText("wrong")
        activity.findViewById<View>(R.id.action).performClick()
        waitUntil { dialogMessage() != null }
        assertEquals("Wrong mail or password", dialogMessage())
        form.forEach { assertTrue(activity.findViewById<View>(it).isEnabled) }
        assertNull(TeachersPreferences.token)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
