@file:JvmName("FamilyActivityKt")

package com.alletia.mobappiteachers.activities

/**
 * Extra key for the student id, read by FamilyActivity and forwarded to BroadcastActivity.
 */
const val KEY_STUDENT_ID = "studentId"
