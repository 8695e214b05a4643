/*
 * Shows the stored user's name, email and phone and offers password change and logout; with no
 * stored user the screen closes.
 */
package com.alletia.mobappiteachers.activities

import android.content.Intent
import android.os.Bundle
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.datamanager.logout
import com.alletia.mobappiteachers.helpers.TeachersActivity
import com.alletia.mobappiteachers.helpers.TeachersPreferences
import com.alletia.skotlinextensions.clearTask
import com.alletia.skotlinextensions.dlog
import com.alletia.skotlinextensions.setString
import com.alletia.skotlinextensions.setup
import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : TeachersActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        toolbar.setup(this) {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.back)
        }

        changePassword.setOnClickListener {
            // A negative request code such as -1 means no result is delivered back to this
            // activity.
            startActivityForResult(Intent(this, ChangePasswordActivity::class.java), -1, null)
        }

        logout.setOnClickListener {
            logout {
                dlog("Logged out", "ProfileActivity")
            }

            // Stored token and user are cleared right after logout is called, not in its callback,
            // which only logs.
            TeachersPreferences.apply {
                token = null

                user = null
            }

            val intent = Intent(this, StartActivity::class.java)
            intent.clearTask()
            startActivityForResult(intent, -1, null)
        }

        TeachersPreferences.user?.apply {
            fullName.setString("${name}, $surname")

            email.setString(mail)

            // Inside apply, phone means the user's value, so the activity's phone view needs the
            // qualified receiver.
            this@ProfileActivity.phone.setString(phone)
        } ?: finish()
    }
}
