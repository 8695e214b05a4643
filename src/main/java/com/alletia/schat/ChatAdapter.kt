/*
 * Shows chat messages in a RecyclerView, placing each bubble at the end edge tinted myColor when
 * its sender equals numUserId, otherwise at the start edge tinted otherColor. Assigning items
 * diffs the new list against the held one, copies it in and dispatches only the changes. The
 * colour setters rebind every row. Each bubble's drawable depends on the sender of the row below
 * it, so runs of messages from one sender share a shape.
 */
package com.alletia.schat

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.alletia.schat.databinding.RowChatBinding
import com.alletia.schat.model.ChatMessage
import com.alletia.skotlinextensions.dpToPx
import com.alletia.skotlinextensions.setString

class ChatAdapter(private val userId: String, private val numUserId: Int) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    var items: MutableList<ChatMessage> = arrayListOf()
        set(items) {
            // The diff must run before clearing, because the callback's oldList is this same list
            // object.
            val diffResult = DiffUtil.calculateDiff(ChatMessageDiffCallback(field, items))
            field.clear()
            field.addAll(items)
            diffResult.dispatchUpdatesTo(this)
        }

    class ChatMessageDiffCallback(private val oldList: List<ChatMessage>, private val newList: List<ChatMessage>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            val oldItem = oldList[oldPosition]
            val newItem = newList[newPosition]
            // Rows count as the same message when uid matches; full equality below decides whether
            // the row rebinds.
            return oldItem.uid == newItem.uid
        }

        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            val oldItem = oldList[oldPosition]
            val newItem = newList[newPosition]
            return oldItem == newItem
        }
    }

    private var myColor: Int = Color.BLACK

    private var otherColor: Int = Color.BLACK

    fun setMyColor(color: Int) {
        myColor = color
        // Any row may carry this tint, so every row is rebound rather than a diffed range.
        notifyDataSetChanged()
    }

    fun setOtherColor(color: Int) {
        otherColor = color
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(RowChatBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int = items.size

    private fun getItem(position: Int) = items[position]

    inner class ViewHolder(private val b: RowChatBinding) : RecyclerView.ViewHolder(b.root) {
        private val context get() = b.root.context
        /**
         * Converted once per holder, on first use, since the conversion needs the view's context.
         */
        private val dp24 by lazy { context.dpToPx(24) }
        private val dp16 by lazy { context.dpToPx(16) }
        private val dp4 by lazy { context.dpToPx(4) }
        private val dp2 by lazy { context.dpToPx(2) }

        fun bind(item: ChatMessage) = b.apply {
            message.setString(item.message)
            date.setString(item.date)
            // idFrom is a string, so numUserId is compared as its decimal text: 5 matches "5".
            if (item.idFrom == numUserId.toString()) {
                // If rows 3 and 4 come from one sender, row 3 gets message and row 4, the last of
                // the run, gets message_right_first.
                bubble.setBackgroundResource(
                    if (getMessageSender(adapterPosition + 1) == item.idFrom) R.drawable.message else R.drawable.message_right_first
                )
                (bubble.layoutParams as FrameLayout.LayoutParams).run {
                    gravity = Gravity.END
                    setMargins(dp24, dp2, dp16, dp4)
                    // Assigning the params back makes the view lay out again with the new gravity
                    // and margins.
                    bubble.layoutParams = this
                }
                bubble.backgroundTintList = ColorStateList.valueOf(myColor)
            } else {
                bubble.setBackgroundResource(
                    if (getMessageSender(adapterPosition + 1) == item.idFrom) R.drawable.message else R.drawable.message_left_first
                )
                (bubble.layoutParams as FrameLayout.LayoutParams).run {
                    gravity = Gravity.START
                    setMargins(dp16, dp2, dp24, dp4)
                    bubble.layoutParams = this
                }
                bubble.backgroundTintList = ColorStateList.valueOf(otherColor)
            }
        }
    }

    /**
     * Out of range returns "", so the list's last row takes the "first" drawable unless idFrom is
     * itself empty.
     */
    private fun getMessageSender(position: Int): String =
        if (position in 0 until items.size) {
            getItem(position).idFrom
        } else ""
}
