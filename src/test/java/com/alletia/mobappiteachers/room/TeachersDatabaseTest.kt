/*
 * Logs in, loads the courses, then reads back the Room tables that the load filled: courses,
 * students and parental units, each linked to its parent by a foreign id. The login and courses
 * calls answer through callbacks, so the test waits on a flag before reading. The table checks run
 * on a worker thread and block the test until they finish. The last steps check what the DAOs'
 * replace calls leave behind, both in the tables and in the joins.
 */
package com.alletia.mobappiteachers.room

import com.alletia.mobappiteachers.AppTest
import com.alletia.mobappiteachers.datamanager.courses
import com.alletia.mobappiteachers.datamanager.login
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.Executors

class TeachersDatabaseTest : AppTest() {

    @Test
    fun coursesFlattensTheNestingIntoThreeTablesThatTheDaosJoinAndReplace() {
        var done = false
        // Courses is only requested once login answers, whatever its result. The flag turns true
        // only when courses reports success.
        login(TEACHER_MAIL, TEACHER_PASSWORD) { _, _ -> courses { ok, _ -> done = ok } }
        waitUntil { done }
        // Room refuses the main thread.
        Executors.newSingleThreadExecutor().submit { checkTables() }.get()
    }

    private fun checkTables() {
        val db = TeachersDatabase.db
        assertEquals(listOf(1, 2, 3), db.courseDao().getAll().map { it.id })
        assertEquals(listOf(101 to 1, 102 to 1, 103 to 2, 104 to 2), db.studentDao().getAll().map { it.id to it.courseId })
        assertEquals(listOf(1001 to 101, 1002 to 101, 1003 to 103, 1004 to 104, 1005 to 104),
            db.parentalUnitDao().getAll().map { it.id to it.studentId })

        // The join keeps the parental units' own columns, not the student's of the same name.
        val course2 = TeachersDatabase.getParentalUnitsFromCourse(2)
        // Course 2 owns students 103 and 104. Student 103 has unit 1003 and student 104 has units
        // 1004 and 1005, so the join yields those three in that order.
        assertEquals(listOf(1003, 1004, 1005), course2.map { it.id })
        assertEquals(listOf("Elena", "Jordi", "Montse"), course2.map { it.name })
        assertEquals(listOf(1, 0, 3), course2.map { it.badge })
        assertEquals(listOf(1004, 1005), TeachersDatabase.getParentalUnitsFromStudentId(104).map { it.id })

        // Keeping only the first student, 101, leaves course 2 with no students, so its join comes
        // back empty.
        db.studentDao().replaceAllWith(db.studentDao().getAll().take(1))
        assertEquals(listOf(101), db.studentDao().getAll().map { it.id })
        assertEquals(emptyList<Int>(), TeachersDatabase.getParentalUnitsFromCourse(2).map { it.id })
        // An empty list clears the table, which the count then confirms.
        db.courseDao().replaceAllWith(emptyList())
        assertEquals(0, db.courseDao().getCount())
    }
}
