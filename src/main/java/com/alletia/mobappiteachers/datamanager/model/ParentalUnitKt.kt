@file:JvmName("ParentalUnitKt")

package com.alletia.mobappiteachers.datamanager.model

import com.alletia.mobappiteachers.datamanager.ChatBroadcastTarget

/**
 * Keeps list order and size; an empty list gives an empty list.
 */
fun getChatBroadcastTargets(units: List<ParentalUnit>, idFrom: Int): List<ChatBroadcastTarget> {
    return units.map { parent -> parent.getChatBroadcastTarget(idFrom) }
}
