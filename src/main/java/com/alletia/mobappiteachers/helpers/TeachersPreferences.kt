/*
 * Persists the login token and a JSON-serialized User in the "teachers" store. Setting the token
 * also keeps the chat manager's school directory id in sync.
 */
package com.alletia.mobappiteachers.helpers

import android.content.Context

import com.alletia.mobappiteachers.datamanager.model.User
import com.alletia.tools.KPreferences

class TeachersPreferences : KPreferences() {

    companion object {
        private val prefs by lazy { TeachersPreferences() }

        var token: String? get() = prefs.getString("token")
            set(value) {
                // A null value removes the key, so isLoggedIn becomes false; only a non-null token
                // is passed to chatManager.
                prefs.putOrRemove("token", value)
                value?.let { TeachersApplication.app.chatManager.idSchoolDirectory = it }
            }

        fun isLoggedIn() = token != null

        var user: User? get() = prefs.getJson<User>("user")
            set(value) = prefs.putJson("user", value)
    }

    override fun getAppContext(): Context = TeachersApplication.app

    override fun getPreferencesName() = "teachers"
}
