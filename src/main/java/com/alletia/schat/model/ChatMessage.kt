package com.alletia.schat.model

import androidx.room.Entity
import com.google.gson.annotations.SerializedName

@Entity(tableName = "chat_message", primaryKeys = ["timestamp", "idFrom", "idTo"])
data class ChatMessage(
    @SerializedName("strTimestamp") var timestamp: String,
    var idFrom: String,
    var idTo: String,
    @SerializedName("strMessage") var message: String,
    @SerializedName("strDate") var date: String
) {
    /**
     * Joins sender, recipient and timestamp with underscores, e.g. "a", "b", "170" gives
     * "a_b_170".
     */
    val uid: String get(){
       return "${idFrom}_${idTo}_${timestamp}"
    }

}
