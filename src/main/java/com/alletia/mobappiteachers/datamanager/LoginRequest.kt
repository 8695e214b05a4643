/*
 * Login body; airlaunchId defaults to AirlaunchPrefs.sdid, read each time an instance is created.
 */
package com.alletia.mobappiteachers.datamanager

import com.alletia.mobappiteachers.helpers.AirlaunchPrefs

data class LoginRequest(val strMail: String,
                        val strPwd: String,
                        val airlaunchId : String = AirlaunchPrefs.sdid) : BaseRequest()
