/*
 * Room database at schema version 1 over the three entity tables, exposing AppDao through
 * appDao().
 */
package com.example.focusforge.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [AppLogEntity::class, VillageTileEntity::class, UserDataEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appDao(): AppDao
}
