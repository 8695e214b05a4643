/*
 * Retrofit contract for the POST endpoints; each method takes a request body and returns an
 * unstarted Call the caller must execute or enqueue.
 */
package com.alletia.mobappiteachers.datamanager

import com.alletia.tools.BaseResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TeachersService{
    @POST("susers/teach/register")
    fun register(@Body body: RegisterRequest) : Call<UserResponse>

    @POST("susers/teach/login")
    fun login(@Body body: LoginRequest) : Call<UserResponse>

    @POST("susers/teach/logout")
    fun logout(@Body body: LogoutRequest = LogoutRequest()) : Call<BaseResponse>

    @POST("susers/teach/pwdrecovery")
    fun passwordRecovery(@Body body: PasswordRecoveryRequest) : Call<BaseResponse>

    @POST("susers/chat/cleanbadge")
    fun cleanBadge(@Body body: CleanBadgeRequest) : Call<BaseResponse>

    @POST("susers/teach/students")
    fun courses(@Body body: LoggedInRequest = LoggedInRequest()) : Call<CoursesResponse>

    @POST("susers/teach/updatepassword")
    fun updatePassword(@Body body: ChangePasswordRequest): Call<BaseResponse>
}
