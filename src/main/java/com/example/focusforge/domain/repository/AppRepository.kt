/*
 * Declares the data operations for user resources and stats, soundscape settings, village tiles
 * and logs. The getters return Flows for observers to collect, while the suspend functions change
 * data and must be called from a coroutine.
 */
package com.example.focusforge.domain.repository

import com.example.focusforge.data.database.AppLogEntity
import com.example.focusforge.data.database.UserDataEntity
import com.example.focusforge.data.database.VillageTileEntity
import kotlinx.coroutines.flow.Flow

interface AppRepository {
    // User Stats & Resources
    fun getUserData(): Flow<UserDataEntity?>
    /**
     * Unlike addMaterials, this reports a Boolean outcome back to its caller.
     */
    suspend fun deductMaterials(wood: Int, stone: Int, gold: Int): Boolean
    suspend fun addMaterials(wood: Int, stone: Int, gold: Int)
    suspend fun incrementFocusStats(minutes: Long)
    suspend fun updateSoundscapeSettings(selection: String, volume: Float, isBinauralEnabled: Boolean, freq: Float)
    suspend fun resetAllData()

    // Village Tiles
    fun getVillageTiles(): Flow<List<VillageTileEntity>>
    suspend fun buildOrUpgradeTile(x: Int, y: Int, buildingType: String)

    // Logs
    fun getLogs(): Flow<List<AppLogEntity>>
    suspend fun addLog(title: String, content: String)
}
