package com.alletia.mobappiteachers.datamanager

/**
 * userId is the chat partner whose unread badge is cleared.
 */
data class CleanBadgeRequest(val userId: Int) : BaseRequest()
