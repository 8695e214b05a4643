/*
 * Screen for changing the user's password. The confirmation field's editor action and the button
 * both call the private changePassword, which first checks that the new password and its
 * confirmation match. It then locks the inputs while the request runs, and either closes the
 * screen or shows the returned error.
 */
package com.alletia.mobappiteachers.activities

import android.os.Bundle
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.datamanager.changePassword
import com.alletia.mobappiteachers.helpers.TeachersActivity
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.disable
import com.alletia.skotlinextensions.enable
import com.alletia.skotlinextensions.setOnEditorAction
import com.alletia.skotlinextensions.setup
import com.alletia.skotlinextensions.string
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : TeachersActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        toolbar.setup(this) {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.back)
        }

        confirmPassword.setOnEditorAction {
            changePassword()
            true
        }
        action.setOnClickListener { changePassword() }

    }

    private fun changePassword() {

        // On a mismatch, no request is sent and only an alert is shown.
        if (newPassword.string == confirmPassword.string) {
            // Disabling the fields and button keeps a second submit from starting while the first
            // is pending.
            arrayOf(oldPassword, newPassword, confirmPassword).forEach { it.disable() }
            action.disable()
            // With two arguments and a callback, this calls the imported datamanager function, not
            // this private method.
            changePassword(oldPassword.string, newPassword.string) { success, errorMessage ->
                arrayOf(oldPassword, newPassword, confirmPassword).forEach { it.enable() }
                action.enable()
                if (success) finish()
                else errorMessage.alertDialog(this)
            }

        } else getString(R.string.confirm_password_error).alertDialog(this)

    }

}
