/*
 * Room access to parental units, with the same read, count, insert, delete and replace-all pattern
 * as the other tables. It adds lookups by student, as a one-shot list or as LiveData, and a lookup
 * by course.
 */
package com.alletia.mobappiteachers.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.alletia.mobappiteachers.datamanager.model.ParentalUnit

@Dao
interface ParentalUnitDao {
    @Query("SELECT * FROM $TABLE_PARENTAL_UNIT")
    fun getAll(): List<ParentalUnit>

    @Query("SELECT * FROM $TABLE_PARENTAL_UNIT")
    fun getAllLive(): LiveData<List<ParentalUnit>>

    @Query("SELECT * FROM $TABLE_PARENTAL_UNIT WHERE $COL_STUDENT_ID = :id")
    fun getFromStudentIdOnce(id: Int): List<ParentalUnit>

    @Query("SELECT * FROM $TABLE_PARENTAL_UNIT WHERE $COL_STUDENT_ID = :id")
    fun getFromStudentId(id: Int): LiveData<List<ParentalUnit>>

    /**
     * Joins through the student table, so it returns the units of every student whose course id
     * matches. For example, with student 7 in course 3 having two units, id 3 yields both. Units
     * whose student id matches no student row are left out.
     */
    @Query("SELECT $TABLE_PARENTAL_UNIT.* FROM $TABLE_PARENTAL_UNIT INNER JOIN $TABLE_STUDENT ON $TABLE_PARENTAL_UNIT.`$COL_STUDENT_ID` = $TABLE_STUDENT.$COL_ID WHERE $TABLE_STUDENT.$COL_COURSE_ID = :id")
    fun getFromCourseId(id: Int): List<ParentalUnit>

    @Query("SELECT COUNT($COL_ID) FROM $TABLE_PARENTAL_UNIT")
    fun getCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: ParentalUnit)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(items: List<ParentalUnit>)

    @Delete
    fun delete(vararg items: ParentalUnit)

    @Delete
    fun delete(items: List<ParentalUnit>)

    @Query("DELETE FROM $TABLE_PARENTAL_UNIT")
    fun empty()

    @Transaction
    fun replaceAllWith(items: List<ParentalUnit>) {
        empty()
        if (items.isNotEmpty()) insert(items)
    }
}
