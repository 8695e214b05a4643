/*
 * Shared by register and login; user is nullable and needs checking.
 */
package com.alletia.mobappiteachers.datamanager

import com.alletia.mobappiteachers.datamanager.model.User
import com.alletia.tools.BaseResponse

data class UserResponse(val user: User?) : BaseResponse()
