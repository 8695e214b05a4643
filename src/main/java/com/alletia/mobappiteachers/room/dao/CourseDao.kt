/*
 * Room access to the course table: one-shot and LiveData reads, a row count, inserts that
 * overwrite rows with the same primary key, deletes by primary key, and a replacement of the whole
 * table.
 */
package com.alletia.mobappiteachers.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.alletia.mobappiteachers.datamanager.model.Course

@Dao
interface CourseDao {
    @Query("SELECT * FROM $TABLE_COURSE")
    fun getAll(): List<Course>

    @Query("SELECT * FROM $TABLE_COURSE")
    fun getAllLive(): LiveData<List<Course>>

    @Query("SELECT * FROM $TABLE_COURSE WHERE id = :id")
    fun getFromId(id: Int): Course

    @Query("SELECT COUNT(id) FROM $TABLE_COURSE")
    fun getCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: Course)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(items: List<Course>)

    @Delete
    fun delete(vararg items: Course)

    @Delete
    fun delete(items: List<Course>)

    @Query("DELETE FROM $TABLE_COURSE")
    fun empty()

    /**
     * Emptying and inserting run in one transaction, so readers never see the table half-replaced,
     * and a failing insert brings the old rows back. An empty list leaves the table empty.
     */
    @Transaction
    fun replaceAllWith(items: List<Course>) {
        empty()
        if (items.isNotEmpty()) insert(items)
    }
}
