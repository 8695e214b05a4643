/*
 * Starts OneSignal with the app id and sends device tags. Tags are sent right after init, and
 * later calls can add the app version and the user id.
 */
package com.alletia.ssignalconfig

import com.onesignal.OneSignal
import com.alletia.ssignalconfig.classes.OneSignalApplication
import com.alletia.ssignalconfig.model.AirlaunchNotification

import org.json.JSONObject

/**
 * Registers the app with OneSignal and tags the device with its language. notificationReceived
 * gets each opened notification's data.
 */
class OneSignalAlletiaConfig(
    app: OneSignalApplication,
    oneSignalAppId: String,
    iso: String,
    notificationReceived: (AirlaunchNotification, JSONObject) -> Boolean
) {

    init {
        OneSignal.init(app, oneSignalAppId) { data ->
            notificationReceived(AirlaunchNotification(data.optString("code"), data.optString("value")), data)
        }
        OneSignal.sendTag("language", iso)
    }

    /**
     * Can be written as "config setAppVersion version".
     */
    infix fun setAppVersion(version: String) {
        OneSignal.sendTag("app_version", version)
    }
}

/**
 * Tags the device with the user id it is registered under.
 */
fun airlaunchUsername(userId: String) {
    OneSignal.sendTag("airlaunch_username", userId)
}
