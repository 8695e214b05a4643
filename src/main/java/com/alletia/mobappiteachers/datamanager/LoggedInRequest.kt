/*
 * Request base carrying the saved teacher id, read at construction, else -1.
 */
package com.alletia.mobappiteachers.datamanager

import com.alletia.mobappiteachers.helpers.TeachersPreferences

open class LoggedInRequest() : BaseRequest() {
    val userTeachId = TeachersPreferences.user?.id ?: -1
}
