package com.alletia.mobappiteachers.activities

import android.view.View
import com.alletia.mobappiteachers.AppTest
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.helpers.TeachersApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartActivityTest : AppTest() {

    @Test
    fun loggedOutStartShowsTheLoginForm() {
        val activity = Robolectric.buildActivity(StartActivity::class.java, launchIntent()).setup().get()
        assertTrue(activity.application is TeachersApplication)
        val email = activity.findViewById<View>(R.id.email)
        assertEquals(View.GONE, email.visibility)
        idleFor(3000)
        listOf(R.id.email, R.id.password, R.id.forgotPassword, R.id.action).forEach {
            assertEquals(View.VISIBLE, activity.findViewById<View>(it).visibility)
        }
    }
}
