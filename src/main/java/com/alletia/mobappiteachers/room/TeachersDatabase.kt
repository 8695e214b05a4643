/*
 * Defines the Room database for the Course, Student and ParentalUnit tables and a companion object
 * of lookup helpers. Most helpers run a DAO query inside background and pass the result to the
 * caller's callback inside main. The last two helpers return the DAO result directly instead.
 */
package com.alletia.mobappiteachers.room

import androidx.lifecycle.LiveData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.alletia.mobappiteachers.datamanager.model.Course
import com.alletia.mobappiteachers.datamanager.model.ParentalUnit
import com.alletia.mobappiteachers.datamanager.model.Student
import com.alletia.mobappiteachers.helpers.TeachersApplication
import com.alletia.mobappiteachers.room.dao.CourseDao
import com.alletia.mobappiteachers.room.dao.ParentalUnitDao
import com.alletia.mobappiteachers.room.dao.StudentDao
import com.alletia.skotlinextensions.background
import com.alletia.skotlinextensions.main

/**
 * With exportSchema false, no schema file is written. Any change to the entity list or columns
 * needs a higher version and a migration.
 */
@Database(entities = [Course::class, Student::class, ParentalUnit::class], version = 1, exportSchema = false)
abstract class TeachersDatabase : RoomDatabase() {

  companion object {

    /**
     * Built once, on first access, from TeachersApplication.app, so that value must already be set
     * before any helper runs.
     */
    val db by lazy {
      Room.databaseBuilder(
          TeachersApplication.app,
          TeachersDatabase::class.java,
          "teachers.db"
      ).build()
    }

    fun getCourse(id: Int, onReady: (course: Course?) -> Unit) = background {
      val course = db.courseDao().getFromId(id)
      main { onReady.invoke(course) }
    }

    /**
     * The callback gets the LiveData holder itself; its list is filled once something observes it.
     */
    fun getCourses(onReady: (courses: LiveData<List<Course>>) -> Unit) = background {
      val courses = db.courseDao().getAllLive()
      main { onReady.invoke(courses) }
    }

    fun getStudents(courseId: Int, onReady: (students: LiveData<List<Student>>) -> Unit) =
        background {
          val students = db.studentDao().getFromCourseId(courseId)
          main { onReady.invoke(students) }
        }

    fun getStudent(studentId: Int, onReady: (student: Student?) -> Unit) =
        background {
          val student = db.studentDao().getFromId(studentId)
          main { onReady.invoke(student) }
        }

    fun getParentalUnits(studentId: Int, onReady: (parentals: LiveData<List<ParentalUnit>>) -> Unit) =
        background {
          val parentals = db.parentalUnitDao().getFromStudentId(studentId)
          main { onReady.invoke(parentals) }
        }

    /**
     * These two have no background or main wrapping, so the query runs on whatever thread calls
     * them.
     */
    fun getParentalUnitsFromCourse(courseId: Int) =
        db.parentalUnitDao().getFromCourseId(courseId)

    fun getParentalUnitsFromStudentId(studentId: Int) =
        db.parentalUnitDao().getFromStudentIdOnce(studentId)
  }

  abstract fun courseDao(): CourseDao

  abstract fun parentalUnitDao(): ParentalUnitDao

  abstract fun studentDao(): StudentDao
}
