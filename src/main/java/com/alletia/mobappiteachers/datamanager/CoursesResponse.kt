/*
 * Response body whose WSCourse entries are unwrapped into plain Course objects.
 */
package com.alletia.mobappiteachers.datamanager

import com.alletia.mobappiteachers.datamanager.model.Course
import com.alletia.mobappiteachers.datamanager.model.WSCourse
import com.alletia.tools.BaseResponse

data class CoursesResponse(val arrayCourses: List<WSCourse>) : BaseResponse(){
    /**
     * Rebuilt on each access, keeping arrayCourses order; an empty array yields an empty list.
     */
    val courses : List<Course>
        get(){
            val coursesList = mutableListOf<Course>()
            arrayCourses.forEach {
                coursesList.add(it.course)
            }
            return coursesList
        }
}
