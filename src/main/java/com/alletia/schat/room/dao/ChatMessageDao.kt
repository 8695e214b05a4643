/*
 * Room DAO for chat messages, stored in both directions between two users. Queries match a pair
 * either way round and order by the numeric value of timestamp. replaceWith clears a conversation
 * and writes it again as one transaction.
 */
package com.alletia.schat.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.alletia.schat.model.ChatMessage

@Dao
interface ChatMessageDao {
    /**
     * The conversation between both users, newest first.
     */
    @Query("SELECT * FROM chat_message WHERE (idFrom = :userId AND idTo = :targetId) OR (idFrom = :targetId AND idTo = :userId) ORDER BY CAST(timestamp AS INTEGER) DESC")
    fun getFromUsers(userId: Int, targetId: Int): LiveData<List<ChatMessage>>

    /**
     * REPLACE overwrites a stored message that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg messages: ChatMessage)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(messages: List<ChatMessage>)

    /**
     * Removes the messages both ways between the two users.
     */
    @Query("DELETE FROM chat_message WHERE (idFrom = :userId AND idTo = :targetId) OR (idFrom = :targetId AND idTo = :userId)")
    fun deleteConversation(userId: String, targetId: Int)

    /**
     * The conversation between both users becomes exactly the given messages.
     */
    @Transaction
    fun replaceWith(userId: String, targetId: Int, messages: List<ChatMessage>) {
        // Delete then insert inside one transaction, so readers never see the conversation emptied
        // but not yet refilled.
        deleteConversation(userId, targetId)
        insert(messages)
    }
}
