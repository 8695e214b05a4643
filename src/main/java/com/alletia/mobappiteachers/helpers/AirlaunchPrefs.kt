/*
 * Exposes the push registration state as static properties: a device id, a first-update timestamp
 * and a registered flag. All three are backed by one shared preferences store named
 * airlaunchPreferences.
 */
package com.alletia.mobappiteachers.helpers

import android.content.Context

import com.alletia.tools.KPreferences

private const val KEY_SDID = "sdid"
private const val KEY_DATE = "lastUpdate"

class AirlaunchPrefs : KPreferences() {

    /**
     * Returns the lateinit app, which is set in TeachersApplication.onCreate.
     */
    override fun getAppContext(): Context = TeachersApplication.app

    override fun getPreferencesName() = "airlaunchPreferences"

    companion object {

        /**
         * A missing value reads as an empty string, which callers test with isEmpty().
         */
        var sdid: String
            get() = prefs.getString(KEY_SDID) ?: ""
            set(value) = prefs.put(KEY_SDID, value)

        var lastUpdate: String
            get() = prefs.getString(KEY_DATE) ?: ""
            set(value) = prefs.put(KEY_DATE, value)

        var registered: Boolean
            get() = prefs.getBool("is_registered", false)
            set(value) = prefs.put("is_registered", value)

        private val prefs = AirlaunchPrefs()
    }
}
