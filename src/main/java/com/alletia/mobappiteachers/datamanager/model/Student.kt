/*
 * Room entity for a student keyed by id and linked to a course through courseId; Gson maps strCode
 * and strName onto code and name.
 */
package com.alletia.mobappiteachers.datamanager.model

import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import com.alletia.mobappiteachers.room.dao.COL_ID
import com.alletia.mobappiteachers.room.dao.TABLE_STUDENT

@Entity(tableName = TABLE_STUDENT, primaryKeys = [COL_ID])
data class Student(
    var id: Int,
    var courseId: Int,
    @SerializedName("strCode")
    var code: String,
    var badge: Int,
    @SerializedName("strName")
    var name: String)
