/*
 * Lets a user request password recovery for the address typed in the email field, sending it from
 * either the keyboard action or the button and showing the server's message in a dialog.
 */
package com.alletia.mobappiteachers.activities

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.datamanager.passwordRecovery
import com.alletia.skotlinextensions.disable
import com.alletia.skotlinextensions.enable
import com.alletia.skotlinextensions.getString
import com.alletia.skotlinextensions.positive
import com.alletia.skotlinextensions.setOnEditorAction
import com.alletia.skotlinextensions.setup
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        toolbar.setup(this) {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.back)
        }

        title = ""

        email.setOnEditorAction {
            recover()
            true
        }

        action.setOnClickListener {
            recover()
        }
    }

    private fun recover() {
        // The field and button stay locked until the passwordRecovery callback fires, which
        // restores both.
        email.disable()

        action.shortenButton()

        passwordRecovery(email.getString()) { success, string ->

            email.enable()

            action.expandButton()

            AlertDialog.Builder(this).setMessage(string).setCancelable(false)
                .positive(android.R.string.ok) {
                    // The dialog cannot be dismissed without OK; only a successful request closes
                    // the screen, so a failure leaves the email editable for another try.
                    if (success) {
                        finish()
                    }
                }.show()
        }
    }
}
