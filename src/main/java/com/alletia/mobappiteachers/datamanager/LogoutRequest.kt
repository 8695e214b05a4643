/*
 * Logout body; userId defaults to the stored user's id, or 0.
 */
package com.alletia.mobappiteachers.datamanager

import com.alletia.mobappiteachers.helpers.TeachersPreferences

data class LogoutRequest(val userId: Int = TeachersPreferences.user?.id ?: 0) : BaseRequest()
