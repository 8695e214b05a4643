package com.alletia.mobappiteachers.helpers

import android.content.Context

import com.alletia.tools.KPreferences

class AirlaunchPrefs : KPreferences() {

    override fun getAppContext(): Context = TeachersApplication.app

    override fun getPreferencesName() = "airlaunchPreferences"

    companion object {

        var sdid: String
            get() = prefs.getString("sdid") ?: ""
            set(value) = prefs.put("sdid", value)

        var lastUpdate: String
            get() = prefs.getString("lastUpdate") ?: ""
            set(value) = prefs.put("lastUpdate", value)

        var registered: Boolean
            get() = prefs.getBool("is_registered", false)
            set(value) = prefs.put("is_registered", value)

        private val prefs = AirlaunchPrefs()
    }
}
