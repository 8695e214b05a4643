/*
 * Robolectric test support that runs the app against a local Node stub server. StubServer starts
 * server.js once on a free port, and every test points the app's URL properties at it.
 * FamilySocket plays the other side of a chat room over Socket.IO and records what it receives.
 * AppTest adds helpers that run the main looper against real time, follow started activities, read
 * list rows and dialogs, and log a teacher in before the launcher activity starts.
 */
package com.alletia.mobappiteachers

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alletia.mobappiteachers.activities.CursosActivity
import com.alletia.mobappiteachers.activities.StartActivity
import com.alletia.mobappiteachers.datamanager.login
import com.alletia.mobappiteachers.helpers.TeachersApplication
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import com.alletia.schat.helpers.NonLossyAscii
import com.alletia.schat.model.ChatMessage
import com.alletia.schat.model.getParsedMessages
import io.socket.client.IO
import org.json.JSONObject
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread

/**
 * The stand-in servers of stubs/server, started once for the test run on a free port, unless
 * teachers.stubUrl names running ones.
 */
object StubServer {
    /**
     * Lazy, so the server starts at most once per JVM; the property skips starting it.
     */
    val url: String by lazy { System.getProperty("teachers.stubUrl") ?: start() }

    private fun start(): String {
        // Port 0 makes the OS choose a free port; the socket is closed so node can bind it.
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("node", "server.js")
            .directory(File(System.getProperty("stubs.dir", "stubs/server")))
            .redirectErrorStream(true)
            .apply { environment()["PORT"] = "$port" }
            .start()
        // Kills node when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = process.inputStream.bufferedReader()
        // Blocks until the server prints its first line, which must be exactly "listening on
        // <port>".
        val first = output.readLine()
        check(first == "listening on $port") { "stub server did not start: $first" }
        // Keeps draining the output so node never blocks on a full pipe; as a daemon thread it
        // does not keep the JVM alive.
        thread(isDaemon = true) { output.forEachLine { println("stub: $it") } }
        return "http://127.0.0.1:$port"
    }
}

/** A family's side of a chat room, as the chat server sees it. */
class FamilySocket(private val roomId: String, private val unitId: Int) {
    /**
     * Socket callbacks run on client threads while the test reads, hence the thread-safe list.
     */
    val events: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Null until the server sends "history".
     */
    @Volatile var history: List<ChatMessage>? = null
    private val socket = IO.socket(StubServer.url, IO.Options().also { it.path = "/chatService" })

    init {
        socket.on("history") { history = it[0].getParsedMessages() }
        listOf("typing", "stopTyping").forEach { event -> socket.on(event) { events += event } }
        socket.connect()
        // Joins roomId as "fam_<unitId>", talking to user 5.
        socket.emit("connectUser", JSONObject().put("userId", "fam_$unitId").put("targetId", 5).put("roomId", roomId))
    }

    fun send(text: String) {
        // The message is encoded with NonLossyAscii, and the ids are sent as strings.
        socket.emit("sendMessage", JSONObject().put("message", NonLossyAscii.encodeToNonLossyAscii(text))
            .put("roomId", roomId).put("idFrom", "$unitId").put("idTo", "5"))
    }

    fun close() {
        socket.close()
    }
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun pointAtStubServers() {
        System.setProperty("teachers.schoolApiUrl", "${StubServer.url}/api/")
        System.setProperty("teachers.chatApiUrl", "${StubServer.url}/")
        System.setProperty("teachers.chatServerUrl", StubServer.url)
    }

    /** Runs the main looper, its clock going on with real time, until condition holds. */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        // With the default, 15000 ms of real time; each round advances the looper 20 ms, checks,
        // then sleeps 20 ms.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idleFor(20)
            if (condition()) return
            // Checked after the condition, so a condition met in the last round still passes.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Advances the paused main looper's clock and runs the tasks that fall due.
     */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The activity that `from` started last, created and resumed as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Taking the intent removes it, so each started activity is returned once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // setup runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun row(activity: Activity, position: Int): View {
        // Lets pending adapter updates and layout run first; the !! fails when the row is not laid
        // out.
        idleFor(100)
        return activity.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The newest dialog still showing, or null if it is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as? AlertDialog

    fun dialogMessage(): String? = dialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    fun clickDialogOk() {
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted, such as dismissal and callbacks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app's start with a teacher logged in: the launcher activity hands on to CursosActivity. */
    fun startLoggedIn(mail: String = TEACHER_MAIL, password: String = TEACHER_PASSWORD): CursosActivity {
        // Stays null until login calls back with its result.
        var done: Boolean? = null
        login(mail, password) { ok, _ -> done = ok }
        waitUntil { done != null }
        // A refused login fails the test here.
        check(done == true)
        val start = Robolectric.buildActivity(StartActivity::class.java, launchIntent()).setup().get()
        return next(start, CursosActivity::class.java)
    }

    fun launchIntent() = TeachersApplication.app.packageManager.getLaunchIntentForPackage(TeachersApplication.app.packageName)!!

    companion object {
        const val TEACHER_MAIL = "teacher@school.example"
        const val TEACHER_PASSWORD = "<PASSWORD>"
    }
}
