/*
 * Covers the profile screen and the password change reached from it. openProfile logs in with a
 * given account and opens ProfileActivity from the course list, and fill types the three password
 * fields of ChangePasswordActivity. The tests check the stored teacher's details and that a fresh
 * login accepts a changed password. They also check that a mismatch is caught on the device and a
 * wrong old password by the server. Finally, logout must empty the stored session and restart at
 * the start screen.
 */
package com.alletia.mobappiteachers.activities

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.alletia.mobappiteachers.AppTest
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.datamanager.login
import com.alletia.mobappiteachers.helpers.TeachersPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ProfileActivityTest : AppTest() {

    private fun openProfile(mail: String = TEACHER_MAIL, password: String = TEACHER_PASSWORD): ProfileActivity {
        val cursos = startLoggedIn(mail, password)
        cursos.findViewById<View>(R.id.profile).performClick()
        return next(cursos, ProfileActivity::class.java)
    }

    private fun ChangePasswordActivity.fill(old: String, new: String, confirm: String) {
        findViewById<EditText>(R.id.oldPassword).setText(old)
        findViewById<EditText>(R.id.newPassword).setText(new)
        findViewById<EditText>(R.id.confirmPassword).setText(confirm)
    }

    /**
     * Every input plus the button. All of them are disabled while a change is sent and enabled
     * again after a failure.
     */
    private val fields = listOf(R.id.oldPassword, R.id.newPassword, R.id.confirmPassword, R.id.action)

    @Test
    fun profileShowsTheStoredTeacherOrCloses() {
        val profile = openProfile()
        assertEquals("Anna, Puig", profile.findViewById<TextView>(R.id.fullName).text.toString())
        assertEquals(TEACHER_MAIL, profile.findViewById<TextView>(R.id.email).text.toString())
        assertEquals(TeachersPreferences.user!!.phone, profile.findViewById<TextView>(R.id.phone).text.toString())
        assertTrue(TeachersPreferences.user!!.phone.isNotEmpty())

        TeachersPreferences.user = null
        // Without a stored user, the profile finishes during setup.
        assertTrue(Robolectric.buildActivity(ProfileActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun changedPasswordWorksAtTheNextLogin() {
        // The stand-in data's second teacher, so the other tests still log in with the first one's password.
        val profile = openProfile("teacher2@school.example", "secret2")
        profile.findViewById<View>(R.id.changePassword).performClick()
        val change = next(profile, ChangePasswordActivity::class.java)
        change.fill("secret2", "nova", "nova")
        // The done action on the last field submits the form, just as the button does.
        change.findViewById<EditText>(R.id.confirmPassword).onEditorAction(EditorInfo.IME_ACTION_DONE)
        fields.forEach { assertFalse(change.findViewById<View>(it).isEnabled) }
        waitUntil { change.isFinishing }

        var result: Boolean? = null
        // A direct login call, not the UI, shows that the server took the new password.
        login("teacher2@school.example", "nova") { ok, _ -> result = ok }
        waitUntil { result != null }
        assertTrue(result!!)
    }

    @Test
    fun mismatchedOrWrongPasswordsKeepTheScreen() {
        openProfile()
        // Built directly instead of from the profile; openProfile is still needed for the
        // logged-in session.
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        change.fill(TEACHER_PASSWORD, "nova", "nove")
        change.findViewById<View>(R.id.action).performClick()
        // A mismatch between the new and confirm fields is rejected before any request. The dialog
        // is there with no wait, and the button stays enabled.
        assertEquals(change.getString(R.string.confirm_password_error), dialogMessage())
        assertTrue(change.findViewById<View>(R.id.action).isEnabled)
        clickDialogOk()

        change.fill("wrong", "nova", "nova")
        change.findViewById<View>(R.id.action).performClick()
        waitUntil { dialogMessage() != null }
        assertEquals("The old password is not right", dialogMessage())
        fields.forEach { assertTrue(change.findViewById<View>(it).isEnabled) }
        assertFalse(change.isFinishing)
    }

    @Test
    fun logoutClearsTheSessionAndStartsAgainAtTheLoginForm() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.logout).performClick()
        assertNull(TeachersPreferences.token)
        assertNull(TeachersPreferences.user)
        val activity = next(profile, StartActivity::class.java)
        // Exactly these two flags, so the logged-out start screen replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, activity.intent.flags)
        // The form only appears after the start screen's delay, and 2700 ms is enough for it.
        idleFor(2700)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.email).visibility)
    }
}
