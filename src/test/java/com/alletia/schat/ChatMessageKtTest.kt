/*
 * Checks chat-message parsing from a history string, a single JSON object and a positional list,
 * plus the NonLossyAscii escaping that parsing relies on.
 */
package com.alletia.schat

import com.alletia.schat.helpers.NonLossyAscii
import com.alletia.schat.model.ChatMessage
import com.alletia.schat.model.getParsedMessage
import com.alletia.schat.model.getParsedMessages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatMessageKtTest {

    private fun json(timestamp: Int, message: String) =
        """{"strTimestamp":"$timestamp","idFrom":"5","idTo":"1001","strMessage":"$message","strDate":"2024-05-02 10:00"}"""

    @Test
    fun historiesAndBothFormsOfAMessageParse() {
        // Each object's quotes are escaped and followed by the $$#$$ separator, after one leading
        // quote; doubled backslashes survive JSON decoding as single ones for NonLossyAscii.
        val history = "\"" + listOf(json(1, """caf\\351"""), json(2, "ok"), json(4, """5 \\u0024 \\134""")).joinToString("") { it.replace("\"", "\\\"") + "\$\$#\$\$" }
        assertEquals(listOf(ChatMessage("1", "5", "1001", "café", "2024-05-02 10:00"), ChatMessage("2", "5", "1001", "ok", "2024-05-02 10:00"),
            ChatMessage("4", "5", "1001", "5 $ \\", "2024-05-02 10:00")),
            history.getParsedMessages())
        // A lone opening quote yields an empty list.
        assertEquals(emptyList<ChatMessage>(), "\"".getParsedMessages())

        assertEquals(ChatMessage("3", "5", "1001", "中", "2024-05-02 10:00"), json(3, """\\u4e2d""").getParsedMessage())
        // List order is idFrom, message, date, timestamp, idTo; the Long timestamp comes back as
        // text.
        assertEquals(ChatMessage("1700000000000", "1001", "5", "Bé", "2024-05-02 10:01"),
            listOf("1001", """B\351""", "2024-05-02 10:01", 1700000000000L, "5").getParsedMessage())
        // A list that is too short, like malformed JSON, gives null.
        assertNull(listOf("1001", "Bé").getParsedMessage())
        assertNull("{not json".getParsedMessage())
    }

    @Test
    fun nonLossyAsciiEscapesLatin1InOctalAndTheRestInHex() {
        assertEquals("plain text", NonLossyAscii.encodeToNonLossyAscii("plain text"))
        assertEquals("""Pla\347a \u20ac""", NonLossyAscii.encodeToNonLossyAscii("Plaça €"))
        listOf("Plaça €", "àéïõü", "中文 ok", "\u00ff\u0100").forEach {
            assertEquals(it, NonLossyAscii.decodeFromNonLossyAscii(NonLossyAscii.encodeToNonLossyAscii(it)))
        }
    }
}
