/*
 * Starts the app in this order: it stores the singleton, configures OneSignal push with a click
 * callback, saves the push user id and a first-update timestamp, and initializes the chat
 * database. A tapped notification opens either a web view or StartActivity. The chat manager is
 * built lazily, using the token stored in TeachersPreferences.
 */
package com.alletia.mobappiteachers.helpers

import android.content.Intent
import android.graphics.Color
import android.util.Log

import com.onesignal.OneSignal
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.activities.StartActivity
import com.alletia.sbaseobjects.SWebViewActivity
import com.alletia.sbaseobjects.SWebViewFragment
import com.alletia.schat.ChatManager
import com.alletia.schat.room.SChatDatabase
import com.alletia.skotlinextensions.clearTask
import com.alletia.skotlinextensions.dlog
import com.alletia.skotlinextensions.getColorCompat
import com.alletia.skotlinextensions.toString
import com.alletia.ssignalconfig.OneSignalAlletiaConfig
import com.alletia.ssignalconfig.airlaunchUsername
import com.alletia.ssignalconfig.classes.OneSignalApplication
import com.alletia.ssignalconfig.model.AirlaunchNotification

import java.util.Calendar
import java.util.Locale

const val TYPE_STUDENT = 2
const val TYPE_TEACHER = 1

class TeachersApplication : OneSignalApplication() {

    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: TeachersApplication
    }

    val chatManager by lazy {
        // The server URL comes from a system property, with a fixed fallback. A null token gives
        // an empty id, which the token setter updates later.
        ChatManager(System.getProperty("teachers.chatServerUrl", "https://203.0.113.10:3000"), "/chatService").apply {
            idSchoolDirectory = TeachersPreferences.token ?: ""
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set right after super so that the preference classes and the callbacks below can reach
        // the app.
        app = this

        dlog("Register OneSignal: ONESIGNAL_APP_ID", "Mobappi")

        // The click callback forwards to notificationClicked and returns true.
        OneSignalAlletiaConfig(app,
                oneSignalAppId = "ONESIGNAL_APP_ID",
                iso = Locale.getDefault().language,
                notificationReceived = { notification, _ ->
                    app.notificationClicked(notification)
                    true
                }
        ) setAppVersion "1.0.1"

        OneSignal.idsAvailable { userId, _ ->
            AirlaunchPrefs.sdid = userId
            // Written only on the first registration, as yyyyMMddHHmmss; later ids keep the
            // existing value.
            if (AirlaunchPrefs.lastUpdate.isEmpty())
                AirlaunchPrefs.lastUpdate = Calendar.getInstance().time.toString("yyyyMMddHHmmss")
            airlaunchUsername(userId)
            Log.d("OneSignal registered", userId)
        }

        SChatDatabase.initializeChatDatabase(this)
    }

    fun notificationClicked(notification: AirlaunchNotification) {
        // The code "webview" opens the notification's value as a URL; any other code clears the
        // task and starts StartActivity.
        when (notification.code) {
            "webview" -> {
                val intent = Intent(this, SWebViewActivity::class.java)
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val config = SWebViewFragment.Config(TeachersApplication.app).apply {
                    statusbarColor = getColorCompat(R.color.colorAccent)
                    backgroundColor = getColorCompat(R.color.colorAccent)
                    backImage = R.drawable.arrow_back
                    txtColor = Color.WHITE
                    showUrl = true
                    showMenu = true
                }
                intent.putExtra("config", config)
                intent.putExtra("webview_url", notification.value)
                startActivity(intent, null)
            }
            else -> startActivity(Intent(this, StartActivity::class.java).apply { clearTask() }, null)
        }
    }
}
