/*
 * Holds resource counts, total focus time and sound settings in user_data; because id defaults to
 * "user", rows built without an explicit id all target that same key.
 */
package com.example.focusforge.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_data")
data class UserDataEntity(
    @PrimaryKey val id: String = "user", // Use a single row for user data
    val wood: Int,
    val stone: Int,
    val gold: Int,
    val totalFocusMinutes: Long,
    val soundscapeSelection: String = "None",
    val soundscapeVolume: Float = 0.5f,
    val isBinauralEnabled: Boolean = false,
    val binauralFrequency: Float = 10f
)
