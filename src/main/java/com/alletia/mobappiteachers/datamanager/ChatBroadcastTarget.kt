package com.alletia.mobappiteachers.datamanager

/**
 * One chat room a broadcast goes to, in the order ParentalUnit.getChatBroadcastTarget passes them.
 */
data class ChatBroadcastTarget(val roomId: String,
                               val idFrom: Int,
                               val idTo: Int,
                               val studentId: Int,
                               val typeFrom: Int,
                               val typeTo: Int,
                               val airlaunchId: String)
