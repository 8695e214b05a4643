/*
 * Registration body; all five fields are non-null strings posted to the register endpoint.
 */
package com.alletia.mobappiteachers.datamanager

data class RegisterRequest(val strName: String,
                           val strSurname: String,
                           val strPhone: String,
                           val strMail: String,
                           val strPwd: String) : BaseRequest()
