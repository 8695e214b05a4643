package com.alletia.schat

import com.alletia.schat.helpers.NonLossyAscii
import com.alletia.schat.model.getParsedMessage
import com.alletia.schat.model.getParsedMessages
import com.alletia.schat.room.SChatDatabase
import com.alletia.skotlinextensions.dlog
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

/**
 * Passes a fixed "ChatManager" argument to the library dlog, so callers do not supply one.
 */
fun String.dlog() = dlog("ChatManager")

/**
 * Talks to the Socket.IO chat server at url (under path) and keeps what it receives in
 * SChatDatabase: a room's history when the user connects, then each new message.
 */
class ChatManager(url: String, path: String) {

    var idSchoolDirectory = ""

    private val socket: Socket = IO.socket(url, IO.Options().also { it.path = path })

    // The conversation whose history is awaited. Messages carry the user's id without the
    // prefix that connectUser's userId has (e.g. "prof_5" sends as "5").
    private var userId = ""
    private var targetId = -1

    init {
        socket.on("history") { args ->
            SChatDatabase.setMessages(userId, targetId, args.firstOrNull().getParsedMessages())
        }
        // A message arrives as one JSON string or as its fields in order.
        socket.on("message") { args ->
            (if (args.size == 1) args[0] else args.toList()).getParsedMessage()?.let { SChatDatabase.addMessage(it) }
        }
    }

    fun connectUser(userId: String, targetId: Int, nickname: String, roomId: String, targetsJson: String) {
        this.userId = userId.substringAfterLast('_')
        this.targetId = targetId
        if (!socket.connected()) socket.connect()
        socket.emit("connectUser", JSONObject()
            .put("userId", userId)
            .put("targetId", targetId)
            .put("nickname", nickname)
            .put("roomId", roomId)
            .put("targets", targetsJson)
            .put("idSchoolDirectory", idSchoolDirectory))
        "connectUser $userId to $roomId".dlog()
    }

    fun sendMessage(nickname: String, message: String, roomId: String, idFrom: String, idTo: String, typeFrom: String, typeTo: String) {
        socket.emit("sendMessage", JSONObject()
            .put("nickname", nickname)
            .put("message", NonLossyAscii.encodeToNonLossyAscii(message))
            .put("roomId", roomId)
            .put("idFrom", idFrom)
            .put("idTo", idTo)
            .put("typeFrom", typeFrom)
            .put("typeTo", typeTo))
    }

    fun startType(nickname: String) {
        socket.emit("typing", nickname)
    }

    fun stopType(nickname: String) {
        socket.emit("stopTyping", nickname)
    }

    fun exit(userId: String, roomId: String) {
        socket.emit("exit", JSONObject().put("userId", userId).put("roomId", roomId))
        "exit $userId from $roomId".dlog()
    }
}
