/*
 * Stand-in for the OneSignal push-notification SDK (com.onesignal:OneSignal 3.16.1), which does not
 * resolve here: it needs a firebase-messaging version the registries do not serve, and is built on
 * the pre-AndroidX support library. Only the members this project calls, plus notificationOpened,
 * which plays the device's part when the user opens a notification, and appId and tags, kept for
 * reading what the app handed in.
 */
package com.onesignal

import android.content.Context

import org.json.JSONObject

import java.util.UUID

object OneSignal {

    private const val PREFERENCES_NAME = "onesignal"
    private const val KEY_DEVICE_ID = "device_id"

    var appId: String? = null
        private set

    private val mutableTags = mutableMapOf<String, String>()

    val tags: Map<String, String> get() = mutableTags

    private var deviceId: String? = null
    private var openedHandler: ((JSONObject) -> Unit)? = null

    /**
     * Registers the app. The device id is made on the first start and kept in the app's
     * preferences, so it stays the same across starts.
     */
    fun init(context: Context, appId: String, openedHandler: (JSONObject) -> Unit) {
        val app = context.applicationContext ?: context
        this.appId = appId
        this.openedHandler = openedHandler

        val preferences = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        val id = preferences.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_DEVICE_ID, it).apply() }
        deviceId = id
    }

    /**
     * Hands the device id (and the push token, none here) to handler; the app calls init first.
     */
    fun idsAvailable(handler: (String, String?) -> Unit) {
        deviceId?.let { handler(it, null) }
    }

    fun sendTag(key: String, value: String) {
        // The tag is only kept in memory here. The real SDK also sends tags to OneSignal's
        // servers.
        mutableTags[key] = value
    }

    /**
     * The user opened a notification carrying data.
     */
    fun notificationOpened(data: JSONObject) {
        openedHandler?.invoke(data)
    }
}
