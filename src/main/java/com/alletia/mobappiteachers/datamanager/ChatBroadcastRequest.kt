package com.alletia.mobappiteachers.datamanager

/**
 * name is the sender's; the message goes to the chat room of every target.
 */
data class ChatBroadcastRequest(val name: String,
                                val message: String,
                                val targets: List<ChatBroadcastTarget>) : BaseRequest()
