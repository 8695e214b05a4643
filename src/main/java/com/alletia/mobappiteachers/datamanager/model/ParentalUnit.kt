/*
 * Room entity for a parental unit tied to a student, parsed by Gson from str-prefixed fields,
 * which builds the chat addressing objects used to message that unit.
 */
package com.alletia.mobappiteachers.datamanager.model

import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import com.alletia.mobappiteachers.datamanager.ChatBroadcastTarget
import com.alletia.mobappiteachers.helpers.TYPE_STUDENT
import com.alletia.mobappiteachers.helpers.TYPE_TEACHER
import com.alletia.mobappiteachers.room.dao.COL_ID
import com.alletia.mobappiteachers.room.dao.TABLE_PARENTAL_UNIT
import com.alletia.schat.model.ChatTarget

@Entity(tableName = TABLE_PARENTAL_UNIT, primaryKeys = [COL_ID])
data class ParentalUnit(
    var id: Int,
    var studentId: Int,
    var badge: Int,
    @SerializedName("strName") var name: String,
    @SerializedName("strSurname") var surname: String,
    var airlaunchId: String,
    @SerializedName("strMail") var mail: String,
    @SerializedName("strPhone")
    var phone: String
) {
    val target: ChatTarget get() {
        // Prefixes the id with fam_, so id 12 gives fam_12; trim drops the joining space when name
        // or surname is empty.
        val target = "fam_$id"
        val label = "$name $surname".trim()
        return ChatTarget(target, airlaunchId, label)
    }

    fun getChatBroadcastTarget(idFrom: Int): ChatBroadcastTarget {
        // The key joins the sender and unit ids, so idFrom 3 and id 12 give 3_12; TYPE_TEACHER and
        // TYPE_STUDENT are passed in that order with studentId.
        return ChatBroadcastTarget(
            "${idFrom}_$id",
            idFrom,
            id,
            studentId,
            TYPE_TEACHER,
            TYPE_STUDENT,
            airlaunchId
        )
    }
}

/**
 * Uses the same idFrom for every unit and keeps the list order; an empty list gives an empty list.
 */
fun getChatBroadcastTargets(units: List<ParentalUnit>, idFrom: Int): List<ChatBroadcastTarget> {
    return units.map { parent -> parent.getChatBroadcastTarget(idFrom) }
}
