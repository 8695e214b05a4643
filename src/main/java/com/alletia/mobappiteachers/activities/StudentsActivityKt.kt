@file:JvmName("StudentsActivityKt")

package com.alletia.mobappiteachers.activities

/**
 * Intent extra key for the course id, shared by the activities started from here.
 */
const val KEY_COURSE_ID = "courseId"
