/*
 * Stores one row of app_logs, keyed by a string id that the caller supplies.
 */
package com.example.focusforge.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_logs")
data class AppLogEntity(
    @PrimaryKey val id: String,
    val title: String,
    val content: String,
    val timestamp: Long
)
