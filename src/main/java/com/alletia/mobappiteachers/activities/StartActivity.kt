/*
 * Start screen: if TeachersPreferences reports a logged-in session, it opens CursosActivity with a
 * fade and finishes itself shortly after, without setting a layout; otherwise it shows the login
 * layout. The form starts hidden with the logo pinned to the parent's bottom, and two seconds
 * later an animated constraint change reveals the form. Submitting disables the form controls and
 * calls login with the typed email and password. On success it starts CursosActivity through an
 * intent with clearTask applied; on failure it re-enables the controls and shows the returned
 * message in a dialog.
 */
package com.alletia.mobappiteachers.activities

import android.os.Bundle
import android.content.Intent
import android.view.View

import androidx.constraintlayout.widget.ConstraintSet

import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.datamanager.login
import com.alletia.mobappiteachers.helpers.TeachersActivity
import com.alletia.mobappiteachers.helpers.TeachersPreferences
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.animateSetChanges
import com.alletia.skotlinextensions.clearTask
import com.alletia.skotlinextensions.cloneSet
import com.alletia.skotlinextensions.disable
import com.alletia.skotlinextensions.enable
import com.alletia.skotlinextensions.finishDelayed
import com.alletia.skotlinextensions.getString
import com.alletia.skotlinextensions.setVisibilities

import kotlinx.android.synthetic.main.activity_start.*

class StartActivity:TeachersActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        if (TeachersPreferences.isLoggedIn()) {

            Intent(this@StartActivity, CursosActivity::class.java).apply {

                startActivity(this)

            }

            // OVERRIDE TRANSITION

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

            // The activity finishes 500 ms after the transition starts; no content view is set on
            // this path.
            finishDelayed(500)

        } else {

            setContentView(R.layout.activity_start)

            // Start with the form hidden and the logo pinned to the bottom of the parent
            constraint.cloneSet {

                setVisibilities(View.GONE, listOf(

                    background,
                    email,
                    password,
                    forgotPassword,
                    action

                ))

                setVisibility(R.id.logoBehind, View.INVISIBLE)
                connect(R.id.logo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            }

            // After 2000 ms the 600 ms animation shows the form, hides logo and shows logoBehind,
            // and reattaches logo's bottom to the background's bottom.
            handler.postDelayed({

                constraint.animateSetChanges(600) {

                    setVisibilities(View.VISIBLE, listOf(

                        background,
                        email,
                        password,
                        forgotPassword,
                        action,
                        logoBehind

                    ))

                    setVisibility(R.id.logo, View.INVISIBLE)
                    connect(R.id.logo, ConstraintSet.BOTTOM, R.id.background, ConstraintSet.BOTTOM)
                }

            }, 2000)

            forgotPassword.setOnClickListener {

                Intent(this@StartActivity, ForgotPasswordActivity::class.java).apply {

                    startActivity(this)

                }

            }

            action.setOnClickListener {

                // Disabling all four controls blocks a second submit while the login call is
                // pending.
                listOf(action, email, password, forgotPassword).forEach { it.disable() }

                login(email.getString(), password.getString()) { state, message ->

                    if (state) {

                        Intent(this@StartActivity, CursosActivity::class.java).apply {

                            clearTask()

                            startActivity(this)

                        }

                    } else {

                        // Only the failure path re-enables the controls, so after success they
                        // stay disabled.
                        listOf(action, email, password, forgotPassword)
                            .forEach { it.enable() }

                        message.alertDialog(this)

                    }

                }

            }

        }

    }

}
