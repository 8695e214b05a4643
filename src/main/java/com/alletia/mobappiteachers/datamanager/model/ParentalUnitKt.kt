@file:JvmName("ParentalUnitKt")

package com.alletia.mobappiteachers.datamanager.model

import com.alletia.mobappiteachers.datamanager.ChatBroadcastTarget

/**
 * Keeps list order and size; an empty list gives an empty list.
 */
fun List<ParentalUnit>.getChatBroadcastTargets(idFrom: Int): List<ChatBroadcastTarget> {
    return this.map { parent -> parent.getChatBroadcastTarget(idFrom) }
}
