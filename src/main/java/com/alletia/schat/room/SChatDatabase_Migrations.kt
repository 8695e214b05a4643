/*
 * Supplies an empty Migration array for the version-1 schema.
 */
package com.alletia.schat.room

import androidx.room.migration.Migration

@Suppress("ClassName")
object SChatDatabase_Migrations {

    fun build() = arrayListOf<Migration>().toTypedArray()

}
