package com.alletia.mobappiteachers.datamanager

/**
 * Sent with the stored teacher's id, which LoggedInRequest reads when the request is built.
 */
data class ChangePasswordRequest(val strOldPwd: String, val strNewPwd: String) : LoggedInRequest()
