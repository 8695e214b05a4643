/*
 * A Runnable that, when run, writes fixed email and password strings into the start activity's
 * email and password EditText fields via setString.
 */
package com.alletia.mobappiteachers.activities

import android.widget.EditText

import com.alletia.mobappiteachers.R
import com.alletia.skotlinextensions.setString

// Fills the login form with test credentials
class LoginPrefill(private val activity: StartActivity):Runnable{

    override fun run() {

        activity.findViewById<EditText>(R.id.email).setString("teacher@school.example")
        activity.findViewById<EditText>(R.id.password).setString("<PASSWORD>")

    }

}
