/*
 * Shows a chat screen between the signed-in teacher and one student, using the room id, student
 * JSON and student id passed in the intent extras. Messages come from the local chat database as
 * live data and are pushed into a bottom-anchored list. Text input drives a typing indicator, and
 * the send button hands trimmed text to the application's chat manager. The chat connection
 * follows the visible lifecycle: onResume connects and clears the badge, and onPause exits the
 * room.
 */
package com.alletia.mobappiteachers.activities

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.datamanager.cleanBadge
import com.alletia.mobappiteachers.helpers.TeachersActivity
import com.alletia.mobappiteachers.helpers.TeachersApplication
import com.alletia.mobappiteachers.helpers.TeachersPreferences
import com.alletia.mobappiteachers.helpers.TYPE_STUDENT
import com.alletia.mobappiteachers.helpers.TYPE_TEACHER
import com.alletia.schat.ChatAdapter
import com.alletia.schat.model.ChatMessage
import com.alletia.schat.model.ChatTarget
import com.alletia.schat.room.SChatDatabase
import com.alletia.skotlinextensions.color
import com.alletia.skotlinextensions.getJson
import com.alletia.skotlinextensions.getString
import com.alletia.skotlinextensions.onTextChanged
import com.alletia.skotlinextensions.setString
import com.alletia.skotlinextensions.setup
import kotlinx.android.synthetic.main.activity_chat_room.*

const val KEY_ROOM_ID = "roomId"
const val KEY_TARGET = "target"
const val KEY_TARGET_ID = "targetId"

class ChatRoomActivity: TeachersActivity() {

    private val roomId by lazy {
        intent.getStringExtra(KEY_ROOM_ID)
    }

    /**
     * Parsed lazily from the JSON extra; stays null when the extra is missing, empty or
     * unparsable, and a parse error is only logged.
     */
    private val target: ChatTarget? by lazy {
        var target: ChatTarget? = null
        (intent.extras?.getString(KEY_TARGET, null) ?: "")
                .takeIf { it.isNotEmpty() }
                ?.let {
                    try {
                        target = Gson().fromJson(it, object : TypeToken<ChatTarget>() {}.type)
                    } catch (e: Exception) {
                        Log.e(intent.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    }
                }
        target
    }
    /**
     * Falls back to -1 when the extra is absent.
     */
    private val targetId by lazy { intent.getIntExtra(KEY_TARGET_ID, -1) }

    /**
     * Reverse layout puts position 0 at the bottom, which is where the observer scrolls when
     * messages arrive.
     */
    internal val layoutManager by lazy { LinearLayoutManager(this, RecyclerView.VERTICAL, true) }
    internal val adapter by lazy {
        // With no stored user, both ids become -1. The "prof_" form matches the id later passed to
        // connectUser and exit.
        ChatAdapter("prof_${TeachersPreferences.user?.id ?: -1}", TeachersPreferences.user?.id ?: -1)
    }

    /**
     * Name and surname are joined, then trimmed, so a missing part leaves no stray space; with no
     * user this is "".
     */
    private val nickname by lazy {
        with(TeachersPreferences.user){
            "${this?.name ?: ""} ${this?.surname ?: ""}".trim()
        }
    }

    /**
     * Kept as a string for the chat manager and turned back into an Int for the database query.
     */
    private val clientId by lazy { (TeachersPreferences.user?.id ?: -1).toString() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_room)

        toolbar.setup(this) {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.back)
        }

        (target?.nickname ?: "".also { finish() }).also {
            title = it
        }

        with(list) {
            layoutManager = this@ChatRoomActivity.layoutManager
            adapter = this@ChatRoomActivity.adapter
            this@ChatRoomActivity.adapter.setMyColor(this@ChatRoomActivity.color(R.color.chat_my_message))
            this@ChatRoomActivity.adapter.setOtherColor(this@ChatRoomActivity.color(R.color.chat_other_message))
        }

        SChatDatabase.getLiveMessages(clientId.toInt(), targetId) {
            // Tied to this activity's lifecycle, so updates stop once it is destroyed.
            it.observe(this, Observer<List<ChatMessage>> {
                // Growth is checked before items are replaced. For example, 4 shown and 5
                // delivered scrolls, while an equal or smaller list does not.
                val isNewMessage = it.size > adapter.itemCount
                adapter.items = it.toMutableList()
                if (isNewMessage) {
                    layoutManager.scrollToPosition(0)
                }
            })
        }

        // Typing indicator stops after 5 seconds without input
        inputMessage.onTextChanged {
            if (it.isEmpty()) {
                setTyping(false)
            } else {
                setTyping(true)
                // Clearing pending callbacks restarts the 5-second timer on every keystroke
                // instead of stacking several stop calls.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ setTyping(false) }, 5000)
            }
        }

        send.setOnClickListener {
            // Input that is empty or only whitespace sends nothing.
            inputMessage.getString().trim().takeIf { it.isNotEmpty() }?.also {
                setTyping(false)
                TeachersApplication.app.chatManager.sendMessage(nickname, it, roomId ?: "",  clientId, targetId.toString(), TYPE_TEACHER.toString(), TYPE_STUDENT.toString())
                inputMessage.setString("")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The target is wrapped in a one-item list before serialising, and that item may be null.
        TeachersApplication.app.chatManager.connectUser("prof_$clientId", targetId, nickname, roomId ?: "", listOf(target).getJson())
        cleanBadge(targetId) { _, _ -> }
    }

    override fun onPause() {
        super.onPause()
        TeachersApplication.app.chatManager.exit("prof_$clientId", roomId ?: "")
    }

    private var typing = false

    /**
     * startType and stopType are called only when the state actually changes, so continued typing
     * does not resend startType.
     */
    private fun setTyping(value: Boolean) {
        if (typing != value) {
            with(TeachersApplication.app.chatManager) {
                if (value) {
                    startType(nickname)
                } else {
                    stopType(nickname)
                }
            }
        }
        typing = value
    }
}
