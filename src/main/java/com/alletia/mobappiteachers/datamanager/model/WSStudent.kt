/*
 * Holds a student record deserialized by Gson and derives a Student and its parental units from
 * it.
 */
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
    val student: Student get() {
        // A null courseId maps to -1.
        return Student(id, courseId
                ?: -1, code, badge, name)
    }

    val parentalUnits: List<ParentalUnit> get() {
        // Modifies the items of the list in place, stamping each one with this student's id.
        for (pu in ups) pu.studentId = id
        return ups
    }
}
