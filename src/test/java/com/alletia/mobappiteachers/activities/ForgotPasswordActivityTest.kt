/*
 * Tests password recovery, reached from the start screen's link. While the request runs, the mail
 * field is locked and the button text is cleared; the server's answer then comes back in a dialog.
 * A known mail closes the screen once OK is pressed. An unknown mail, sent with the keyboard's
 * send action, leaves the screen open with the field enabled.
 */
package com.alletia.mobappiteachers.activities

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.alletia.mobappiteachers.AppTest
import com.alletia.mobappiteachers.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ForgotPasswordActivityTest : AppTest() {

    private fun open(): ForgotPasswordActivity {
        val start = Robolectric.buildActivity(StartActivity::class.java, launchIntent()).setup().get()
        start.findViewById<View>(R.id.forgotPassword).performClick()
        return next(start, ForgotPasswordActivity::class.java)
    }

    @Test
    fun knownMailShowsTheAnswerAndOkClosesTheScreen() {
        val activity = open()
        val email = activity.findViewById<EditText>(R.id.email)
        val action = activity.findViewById<TextView>(R.id.action)
        email.setText(TEACHER_MAIL)
        action.performClick()
        assertFalse(email.isEnabled)
        // The empty label marks the busy state. It goes back to R.string.recover only some time
        // after the dialog, hence the 400 ms wait below.
        assertEquals("", action.text.toString())

        waitUntil { dialogMessage() != null }
        assertEquals("A mail to recover the password has been sent to $TEACHER_MAIL", dialogMessage())
        assertTrue(email.isEnabled)
        idleFor(400)
        assertEquals(activity.getString(R.string.recover), action.text.toString())
        clickDialogOk()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownMailFromTheKeyboardShowsTheMessageAndTheScreenStays() {
        val activity = open()
        val email = activity.findViewById<EditText>(R.id.email)
        email.setText("nobody@school.example")
        email.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitUntil { dialogMessage() != null }
        assertEquals("Unknown mail", dialogMessage())
        clickDialogOk()
        assertFalse(activity.isFinishing)
        assertTrue(email.isEnabled)
    }
}
