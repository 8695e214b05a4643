/*
 * Names kept as compile-time constants, so they can appear inside annotation arguments.
 */
package com.alletia.mobappiteachers.room.dao

const val TABLE_COURSE = "course"
const val TABLE_STUDENT = "student"
const val TABLE_PARENTAL_UNIT = "parental_unit"

const val COL_ID = "id"
const val COL_STUDENT_ID = "studentId"
const val COL_COURSE_ID = "courseId"
