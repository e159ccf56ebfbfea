/*
 * Stores one row of village_tiles: a building type and level at x, y, keyed by a string id.
 */
package com.example.focusforge.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "village_tiles")
data class VillageTileEntity(
    @PrimaryKey val id: String,
    val x: Int,
    val y: Int,
    val buildingType: String,
    val level: Int
)
