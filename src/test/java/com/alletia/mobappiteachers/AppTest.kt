package com.alletia.mobappiteachers

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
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
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread

/**
 * The stand-in servers of stubs/server, started once for the test run on a free port, unless
 * teachers.stubUrl names running ones.
 */
object StubServer {
    val url: String by lazy { System.getProperty("teachers.stubUrl") ?: start() }

    private fun start(): String {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("node", "server.js")
            .directory(File(System.getProperty("stubs.dir", "stubs/server")))
            .redirectErrorStream(true)
            .apply { environment()["PORT"] = "$port" }
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = process.inputStream.bufferedReader()
        val first = output.readLine()
        check(first == "listening on $port") { "stub server did not start: $first" }
        thread(isDaemon = true) { output.forEachLine { println("stub: $it") } }
        return "http://127.0.0.1:$port"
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

    /** Runs the main looper until condition holds, while background work goes on. */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The activity that `from` started last, created and resumed as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun dialogMessage(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)
        ?.takeIf { it.isShowing }?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    fun clickDialogOk() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app's start with a teacher logged in: the launcher activity hands on to CursosActivity. */
    fun startLoggedIn(mail: String = TEACHER_MAIL, password: String = TEACHER_PASSWORD): CursosActivity {
        var done: Boolean? = null
        login(mail, password) { ok, _ -> done = ok }
        waitUntil { done != null }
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
