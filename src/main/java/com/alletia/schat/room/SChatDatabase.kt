/*
 * Stores chat messages in a Room database reached through one shared instance in the companion
 * object. initializeChatDatabase must run first, because every other function checks that the
 * instance exists and otherwise does nothing. Writes run inside background blocks. getLiveMessages
 * queries in the background and passes the LiveData to its callback inside a main block.
 */
package com.alletia.schat.room

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.alletia.schat.model.ChatMessage
import com.alletia.schat.room.dao.ChatMessageDao
import com.alletia.skotlinextensions.background
import com.alletia.skotlinextensions.main
import kotlinx.coroutines.Job

@Database(
        entities = [ChatMessage::class],
        version   = 1,
        exportSchema = false)
abstract  class SChatDatabase: RoomDatabase() {

    abstract fun chatMessageDao(): ChatMessageDao

    companion object {

        private lateinit var db: SChatDatabase

        fun initializeChatDatabase(context: Context) {
            // Only the first call builds the database; later calls keep the existing instance,
            // whatever context they pass.
            if (!::db.isInitialized) {
                db = Room.databaseBuilder(context, SChatDatabase::class.java, "schat.db").build()
            }
        }

        fun setMessages(userId: String, targetId: Int, messages: List<ChatMessage>) {
            // Before initialization the messages are dropped silently, with no error reported to
            // the caller.
            if (::db.isInitialized) {
                background {
                    db.chatMessageDao().replaceWith(userId, targetId, messages)
                }
            }
        }

        fun addMessage(message: ChatMessage) {
            if (::db.isInitialized) {
                background {
                    db.chatMessageDao().insert(message)
                }
            }
        }

        // Loads the LiveData off the main thread, then hands it to onReady on the main thread.
        fun getLiveMessages(userId: Int, targetId: Int, onReady : (liveData: LiveData<List<ChatMessage>>)->Unit): Job = background {
            // Without an initialized database, onReady is never invoked.
            if (::db.isInitialized) {
                background {
                    val data = db.chatMessageDao().getFromUsers(userId, targetId)
                    main {
                        onReady(data)
                    }
                }
            }
        }

    }
}
