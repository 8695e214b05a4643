package com.alletia.schat.model

import android.text.TextUtils
import android.util.Log
import androidx.room.Entity
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.alletia.schat.helpers.NonLossyAscii
import com.alletia.skotlinextensions.elog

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

fun Any?.getParsedMessages(): List<ChatMessage> {
    return try {
        // Separamos la cadena en mensajes individuales usando el separador "$$#$$"
        val splitted = (this as? String)?.removePrefix("\"")?.removeSuffix("$\$#$\$")?.split("$\$#$\$")
        val messages = mutableListOf<ChatMessage>()
        if (splitted != null) {
            for (message in splitted) {
                message.getParsedMessage()?.let {
                    messages.add(it)
                }
            }
        }
        messages
    }catch (ex: java.lang.Exception) {
        elog(ex, this?.javaClass?.simpleName ?: "Unknown")
        listOf()
    }
}

fun Any?.getParsedMessage():ChatMessage?{
    val parsed: ChatMessage? = try {
        val json = (this as? String)?.replace("\\\"", "\"") ?: "" // Reemplaza las comillas escapadas
        if(json.startsWith("{")){
            if (!TextUtils.isEmpty(json)) {
                try {
                    Gson().fromJson<ChatMessage>(
                        json,
                        object : TypeToken<ChatMessage>() {}.type
                    )
                }catch (ex: Exception){
                    Log.e("ObjectExtensions", "Error: ${ex.localizedMessage}", ex)
                    null
                }
            } else {
                null
            }
        } else {
            // Parse genérico de List<Any>
            val array = this as? List<Any> ?: listOf<Any>()

            // Verificar que tenga suficientes elementos
            if (array.size >= 5) {
                ChatMessage(
                    timestamp = (array[3] as Long).toString(),
                    idFrom = array[0] as String,
                    idTo = array[4] as String,
                    message = array[1] as String,
                    date = array[2] as String
                )
            }
            else{
                null
            }
        }

    }catch (ex: java.lang.Exception) {
        elog(ex, this?.javaClass?.simpleName ?: "Unknown")
        null
    }
    // Decodifica el texto del mensaje
    parsed?.let {
        it.message = NonLossyAscii.decodeFromNonLossyAscii(it.message)
    }
    return parsed
}
