package com.alletia.mobappiteachers.datamanager.model

import com.google.gson.annotations.SerializedName

data class WSStudent(
        var id: Int,
        var courseId: Int?,
        @SerializedName("strCode")
        var code: String,
        var badge: Int,
        @SerializedName("strName")
        var name: String,
        var ups: List<ParentalUnit>
) {
    fun getStudent(): Student {
        return Student(id, courseId
                ?: -1, code, badge, name)
    }

    fun getParentalUnits(): List<ParentalUnit> {
        for (pu in ups) pu.studentId = id
        return ups
    }
}
