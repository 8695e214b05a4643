/*
 * Checks the application's push setup and what opening a notification does. On start the app takes
 * the OneSignal device id, stores it in AirlaunchPrefs.sdid with a lastUpdate stamp, and sets the
 * language, version and username tags. The next login then sends that id, which the test finds in
 * the server's stdout. Opening a notification with code webview starts SWebViewActivity on its
 * value, and any other code restarts at StartActivity.
 */
package com.alletia.mobappiteachers.helpers

import android.content.Intent
import android.webkit.WebView
import com.alletia.mobappiteachers.AppTest
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.activities.StartActivity
import com.alletia.mobappiteachers.datamanager.login
import com.alletia.sbaseobjects.SWebViewActivity
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.util.Locale

class TeachersApplicationTest : AppTest() {

    @Test
    fun pushIdIsStoredOnceAndSentWithTheNextLogin() {
        var deviceId = ""
        // The callback has already run when idsAvailable returns here, so deviceId is filled by
        // the time it is checked.
        OneSignal.idsAvailable { id, _ -> deviceId = id }
        assertTrue(deviceId.isNotEmpty())
        assertEquals(deviceId, AirlaunchPrefs.sdid)
        // Fourteen digits beginning with 20.
        assertTrue(AirlaunchPrefs.lastUpdate.matches(Regex("20\\d{12}")))
        assertEquals("ONESIGNAL_APP_ID", OneSignal.appId)
        assertEquals(mapOf("language" to Locale.getDefault().language, "app_version" to "1.0.1",
            "airlaunch_username" to deviceId), OneSignal.tags)

        AirlaunchPrefs.lastUpdate = "20000101000000"
        TeachersApplication.app.onCreate() // a later start keeps the first date
        assertEquals("20000101000000", AirlaunchPrefs.lastUpdate)

        // The stand-in server logs the airlaunchId each login brings.
        val out = System.out
        val seen = ByteArrayOutputStream()
        // Copies stdout into a buffer so the server's login line can be awaited. The finally block
        // restores stdout even if the wait fails.
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) { seen.write(b); out.write(b) }
        }, true))
        try {
            login(TEACHER_MAIL, TEACHER_PASSWORD) { _, _ -> }
            waitUntil { "login -> 200 teacher=5 airlaunchId=$deviceId" in seen.toString() }
        } finally {
            System.setOut(out)
        }
    }

    @Test
    fun openingAWebviewNotificationShowsItsPage() {
        val url = "https://example.org/x"
        OneSignal.notificationOpened(JSONObject("""{"code":"webview","value":"$url"}"""))
        val intent = shadowOf(TeachersApplication.app).nextStartedActivity
        assertEquals(SWebViewActivity::class.java.name, intent.component?.className)
        assertEquals(url, intent.getStringExtra("webview_url"))

        val activity = Robolectric.buildActivity(SWebViewActivity::class.java, intent).setup().get()
        // The page is hosted in the activity's only fragment, and that fragment's root view is the
        // WebView.
        val webView = activity.supportFragmentManager.fragments.single().view as WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(activity.getColor(R.color.colorAccent), activity.window.statusBarColor)
        assertEquals(url, activity.supportActionBar?.title)
    }

    @Test
    fun openingAnyOtherNotificationStartsTheAppAfresh() {
        OneSignal.notificationOpened(JSONObject("""{"code":"news","value":"1"}"""))
        val intent = shadowOf(TeachersApplication.app).nextStartedActivity
        assertEquals(StartActivity::class.java.name, intent.component?.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The mask checks only these two flags, so any other flags on the intent don't matter.
        assertEquals(flags, intent.flags and flags)
    }
}
