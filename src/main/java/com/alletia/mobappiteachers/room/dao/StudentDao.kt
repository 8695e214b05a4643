/*
 * Room access to the student table: full and by-course reads, a count, overwrite-on-conflict
 * inserts, deletes and a transactional replacement of every row.
 */
package com.alletia.mobappiteachers.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.alletia.mobappiteachers.datamanager.model.Student

@Dao
interface StudentDao {
    @Query("SELECT * FROM $TABLE_STUDENT")
    fun getAll(): List<Student>

    @Query("SELECT * FROM $TABLE_STUDENT")
    fun getAllLive(): LiveData<List<Student>>

    @Query("SELECT * FROM $TABLE_STUDENT WHERE $COL_ID = :id")
    fun getFromId(id: Int): Student

    /**
     * Returns LiveData, so observers get the course's students again whenever the student table
     * changes.
     */
    @Query("SELECT * FROM $TABLE_STUDENT WHERE $COL_COURSE_ID = :id")
    fun getFromCourseId(id: Int): LiveData<List<Student>>

    @Query("SELECT COUNT($COL_ID) FROM $TABLE_STUDENT")
    fun getCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: Student)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(items: List<Student>)

    @Delete
    fun delete(vararg items: Student)

    @Delete
    fun delete(items: List<Student>)

    @Query("DELETE FROM $TABLE_STUDENT")
    fun empty()

    /**
     * Emptying and inserting share one transaction, so a failed insert restores the previous rows.
     */
    @Transaction
    fun replaceAllWith(items: List<Student>) {
        empty()
        if (items.isNotEmpty()) insert(items)
    }
}
