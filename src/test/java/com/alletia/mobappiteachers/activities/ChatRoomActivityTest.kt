/*
 * Follows one conversation between the teacher app and a family socket. The family writes first;
 * the teacher then goes from courses to students to parents and opens ChatRoomActivity from the
 * intent the parent list started. The test checks that bubbles are placed and tinted by sender and
 * that the newest message sits at position 0. It also checks that typing events reach the family
 * and that the opened unit's badge drops to 0. It ends by pausing the chat and showing that a
 * later family message no longer arrives.
 */
package com.alletia.mobappiteachers.activities

import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.alletia.mobappiteachers.AppTest
import com.alletia.mobappiteachers.FamilySocket
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.datamanager.courses
import com.alletia.mobappiteachers.room.TeachersDatabase
import com.alletia.skotlinextensions.color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class ChatRoomActivityTest : AppTest() {

    @Test
    fun chatWithAFamily() {
        // The family joins and waits for its history before it sends, so its message is the one
        // item present when the chat opens.
        val family = FamilySocket("5_1001", 1001)
        waitUntil { family.history != null }
        family.send("Hola, professora")

        val cursos = startLoggedIn()
        waitUntil { cursos.adapter.itemCount == 3 }
        row(cursos, 0).performClick()
        val students = next(cursos, StudentsActivity::class.java)
        waitUntil { students.adapter.itemCount == 2 }
        row(students, 0).performClick()
        val parents = next(students, FamilyActivity::class.java)
        waitUntil { parents.adapter.itemCount == 2 }
        row(parents, 0).performClick()
        val controller = Robolectric.buildActivity(ChatRoomActivity::class.java, shadowOf(parents).nextStartedActivity).setup()
        val chat = controller.get()
        assertEquals("Núria Vidal", chat.title)

        fun bubble(position: Int) = row(chat, position).findViewById<View>(R.id.bubble)
        fun text(position: Int) = bubble(position).findViewById<TextView>(R.id.message).text.toString()
        waitUntil { chat.adapter.itemCount == 1 }
        assertEquals("Hola, professora", text(0))
        assertEquals(Gravity.START, (bubble(0).layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(chat.color(R.color.chat_other_message), bubble(0).backgroundTintList!!.defaultColor)

        val input = chat.findViewById<EditText>(R.id.inputMessage)
        // Two edits come before the send. Together with the blank input below, they must give the
        // family exactly two typing/stopTyping pairs, not one event per keystroke.
        input.setText("Q")
        input.setText("Què tal?")
        chat.findViewById<View>(R.id.send).performClick()
        waitUntil { chat.adapter.itemCount == 2 }
        // Sending clears the input. The own message then takes position 0, aligned to END with the
        // own-message tint, so the list runs newest first.
        assertEquals("", input.text.toString())
        assertEquals("Què tal?", text(0))
        assertEquals(Gravity.END, (bubble(0).layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(chat.color(R.color.chat_my_message), bubble(0).backgroundTintList!!.defaultColor)

        // Input that is only spaces adds nothing to the list. After 5 s of idle time the family
        // has seen all four typing events.
        input.setText("   ")
        chat.findViewById<View>(R.id.send).performClick()
        idleFor(5000)
        waitUntil { family.events.size == 4 }
        assertEquals(listOf("typing", "stopTyping", "typing", "stopTyping"), family.events)

        family.send("Molt bé")
        waitUntil { chat.adapter.itemCount == 3 }
        assertEquals(listOf("Molt bé", "Què tal?", "Hola, professora"), chat.adapter.items.map { it.message })

        var refreshed = false
        // Refreshing the courses brings fresh data. The database query then runs on a separate
        // executor thread and is awaited with get, and the opened unit must show badge 0.
        courses { _, _ -> refreshed = true }
        waitUntil { refreshed }
        val units = Executors.newSingleThreadExecutor().submit(Callable { TeachersDatabase.getParentalUnitsFromStudentId(101) }).get()
        assertEquals(0, units.first { it.id == 1001 }.badge)

        // The exit and the family's next message go out on two sockets: wait until the stand-in
        // server has logged the exit, so the message is sure to come after it.
        val out = System.out
        val serverLog = ByteArrayOutputStream()
        // Copies every byte both to the buffer and to the real stdout, so the server log stays
        // visible while it is searched.
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) { serverLog.write(b); out.write(b) }
        }, true))
        try {
            // Pausing makes the teacher leave the room. The wait looks for the server's exit line
            // for this user and this room.
            controller.pause()
            waitUntil { "exit user=prof_5 room=5_1001" in serverLog.toString() }
        } finally {
            System.setOut(out)
        }
        family.send("Ja no hi és")
        // A real sleep gives the socket time to deliver anything, and idle time then lets the UI
        // apply it. The count must stay at 3.
        Thread.sleep(500)
        idleFor(100)
        assertEquals(3, chat.adapter.itemCount)
        family.close()
    }
}
