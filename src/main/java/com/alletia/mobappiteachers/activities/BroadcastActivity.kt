/*
 * A screen for writing a text message and sending it either to a course or to a student's family,
 * depending on which id the launching intent carries. On creation it looks up that course or
 * student in the local database to fill in the hint, and it closes if neither id is set or the
 * lookup returns null. Typing updates a character counter and enables the send button only while
 * the text is not empty. Sending swaps the form for an animation and calls the matching broadcast
 * function. It then restores the form through hideSending and shows a success or error dialog.
 */
package com.alletia.mobappiteachers.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.datamanager.broadcastToCourse
import com.alletia.mobappiteachers.datamanager.broadcastToFamily
import com.alletia.mobappiteachers.helpers.TeachersActivity
import com.alletia.mobappiteachers.room.TeachersDatabase
import com.alletia.sbaseobjects.objects.SFragmentActivity
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.animateSetChanges
import com.alletia.skotlinextensions.color
import com.alletia.skotlinextensions.disable
import com.alletia.skotlinextensions.enable
import com.alletia.skotlinextensions.enableIf
import com.alletia.skotlinextensions.mixColor
import com.alletia.skotlinextensions.onTextChanged
import com.alletia.skotlinextensions.setVisibilities
import com.alletia.skotlinextensions.setup
import com.alletia.skotlinextensions.string

class BroadcastActivity : TeachersActivity() {

        /**
         * -1 marks a missing extra; if both ids are present, the course id wins, because it is
         * checked first here and in sendMessage.
         */
        private val courseId by lazy { this.intent.getIntExtra(KEY_COURSE_ID, -1) }
        private val studentId by lazy { this.intent.getIntExtra(KEY_STUDENT_ID, -1) }

    private val maxCharacters = 300
    private val colorOk by lazy { color(R.color.color_ok) }
    private val colorKo by lazy { color(R.color.color_ko) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast)

        findViewById<Toolbar>(R.id.toolbar).setup(this) {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.back)
        }

        if (courseId != -1) {
            TeachersDatabase.getCourse(courseId) {
                it?.let {
                    findViewById<TextView>(R.id.hint).string = getString(R.string.broadcast_hint_curs, it.name)
                } ?: finish()
            }
        } else if (studentId != -1) {
            TeachersDatabase.getStudent(studentId) {
                it?.let {
                    findViewById<TextView>(R.id.hint).string = getString(R.string.broadcast_hint_family, it.name)
                } ?: finish()
            }
        } else finish()


        findViewById<EditText>(R.id.message).onTextChanged {
            findViewById<TextView>(R.id.messageLimit).string = "${it.length}/$maxCharacters"
            // The blend ratio falls as the text grows: 0 characters gives 1, 150 gives 0.5 and 300
            // gives 0.
            findViewById<TextView>(R.id.messageLimit).setTextColor(colorOk.mixColor(colorKo, 1 - (it.length/maxCharacters.toFloat())))

            findViewById<Button>(R.id.action).enableIf(it.isNotEmpty())
        }

        // Sets the counter's starting state, since the text-change listener only runs once the
        // user types.
        findViewById<TextView>(R.id.messageLimit).string = "0/$maxCharacters"

        findViewById<TextView>(R.id.messageLimit).setTextColor(colorOk)

        // Starts disabled so an empty message can't be sent; the listener above enables it.
        findViewById<Button>(R.id.action).disable()
        findViewById<Button>(R.id.action).setOnClickListener {
            sendMessage()
        }
    }

    private fun sendMessage() {
        // Hides the keyboard and disables both button and field, so the message can't be edited or
        // sent again while the request runs.
        SFragmentActivity.amagarTeclat(findViewById<EditText>(R.id.message))
        findViewById<Button>(R.id.action).disable()
        findViewById<EditText>(R.id.message).disable()

        // After 250 ms the form is swapped for the animation, and the broadcast only starts in
        // onEnd, once that transition has finished.
        handler.postDelayed({
            findViewById<LottieAnimationView>(R.id.anim).playAnimation()
            findViewById<ConstraintLayout>(R.id.constraint).animateSetChanges(onEnd = {

                if (courseId != -1) {
                    // Whatever the result, the callback re-enables the inputs and restores the
                    // form. On success it clears the text and shows a dialog that can't be
                    // dismissed and whose button closes the screen. On failure the text is kept
                    // and the error is shown.
                    broadcastToCourse(courseId, findViewById<EditText>(R.id.message).string) { isOk, error ->
                        findViewById<Button>(R.id.action).enable()
                        findViewById<EditText>(R.id.message).enable()
                        hideSending()

                        if (isOk) {
                            findViewById<EditText>(R.id.message).string = ""
                            getString(R.string.broadcast_send_success).alertDialog(this, cancelable = false, onPositiveClick = { finish() })
                        } else {
                            error.alertDialog(this)
                        }
                    }

                } else if (studentId != -1) {
                    // Same flow as the course branch, but aimed at the student's family.
                    broadcastToFamily(studentId, findViewById<EditText>(R.id.message).string) { isOk, error ->
                        findViewById<Button>(R.id.action).enable()
                        findViewById<EditText>(R.id.message).enable()
                        hideSending()

                        if (isOk) {
                            findViewById<EditText>(R.id.message).string = ""
                            getString(R.string.broadcast_send_success).alertDialog(this, cancelable = false, onPositiveClick = { finish() })
                        } else {
                            error.alertDialog(this)
                        }

                    }
                }

            }) {
                // The trailing block sets the visibilities the transition animates towards: only
                // the animation stays shown.
                setVisibilities(true, R.id.anim)
                setVisibilities(false, R.id.toolbar, R.id.messageCard, R.id.hint, R.id.noticeBoardTitle, R.id.action)
            }
        }, 250)
    }

    /**
     * Reverses the visibility swap made in sendMessage, and stops the looping animation only after
     * the transition back has ended.
     */
    internal fun hideSending() {
        findViewById<ConstraintLayout>(R.id.constraint).animateSetChanges(onEnd = {
            findViewById<LottieAnimationView>(R.id.anim).cancelAnimation()

        }) {
            setVisibilities(false, R.id.anim)
            setVisibilities(true, R.id.toolbar, R.id.messageCard, R.id.hint, R.id.noticeBoardTitle, R.id.action)
        }
    }
}
