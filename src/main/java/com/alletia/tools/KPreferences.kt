/*
 * Typed reads and writes on one private SharedPreferences file, including values stored as JSON.
 */
package com.alletia.tools

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Typed access to one SharedPreferences file. The file is opened at each use, so instances can be
 * created before the application context exists.
 */
abstract class KPreferences {

    abstract fun getAppContext(): Context

    abstract fun getPreferencesName(): String

    /**
     * Looked up at every access, using the subclass's context and file name.
     */
    private val preferences: SharedPreferences
        get() = getAppContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun getBool(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun put(key: String, value: String) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * A null value removes the key.
     */
    fun putOrRemove(key: String, value: String?) {
        // Removing, rather than storing null, keeps getString returning null for the key.
        if (value == null) preferences.edit().remove(key).apply()
        else put(key, value)
    }

    /**
     * reified keeps generic arguments in the TypeToken, so a List<Student> parses as students.
     * Text that does not parse as T makes Gson throw.
     */
    inline fun <reified T> getJson(key: String): T? =
        getString(key)?.let { Gson().fromJson<T>(it, object : TypeToken<T>() {}.type) }

    /**
     * Stores value as JSON; a null value removes the key.
     */
    fun putJson(key: String, value: Any?) {
        putOrRemove(key, value?.let { Gson().toJson(it) })
    }
}
