/*
 * Room entity for a course keyed by id, and parsed by Gson, which fills name from the strName JSON
 * field.
 */
package com.alletia.mobappiteachers.datamanager.model

import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import com.alletia.mobappiteachers.room.dao.COL_ID
import com.alletia.mobappiteachers.room.dao.TABLE_COURSE

@Entity(tableName = TABLE_COURSE, primaryKeys = [COL_ID])
data class Course (
    var id : Int,
    @SerializedName("strName") var name: String,
    var badge: Int
)
