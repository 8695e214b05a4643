/*
 * Body for password recovery, identifying the account by mail only.
 */
package com.alletia.mobappiteachers.datamanager

data class PasswordRecoveryRequest(val strMail: String) : BaseRequest()
