/*
 * Gson-parsed course with its nested students, split into a Room Course and a student list.
 */
package com.alletia.mobappiteachers.datamanager.model

import com.google.gson.annotations.SerializedName

data class WSCourse (
    var id : Int,
    @SerializedName("strName") var name : String,
    var badge : Int,
    var arrayStudents : List<WSStudent>
) {
    val course: Course get() {
        return Course(id, name, badge)
    }

    /**
     * Each read writes this course's id into every student's courseId, changing the list in place,
     * then returns that same list.
     */
    val students: List<WSStudent> get() {
        arrayStudents.forEach { it.courseId = id }
        return arrayStudents
    }
}
