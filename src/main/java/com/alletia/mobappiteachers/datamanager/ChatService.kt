/*
 * Retrofit POSTs the serialized request as the body of chat/broadcast.
 */
package com.alletia.mobappiteachers.datamanager

import com.alletia.tools.BaseResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ChatService {
    @POST("chat/broadcast")
    fun chatBroadcast(@Body body: ChatBroadcastRequest): Call<BaseResponse>
}
