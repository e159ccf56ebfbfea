/*
 * Declares Room access to three tables: app logs, village tiles and user data. Each insert
 * replaces a conflicting row instead of failing. Flow queries emit again when their table changes,
 * while suspend queries read once. Both user-data reads match only the row whose id is 'user', so
 * writers must use that id for the row to be seen.
 */
package com.example.focusforge.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLog(log: AppLogEntity)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVillageTile(tile: VillageTileEntity)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUserData(userData: UserDataEntity)
    
    @Query("SELECT * FROM app_logs ORDER BY timestamp DESC")
    fun getLogs(): Flow<List<AppLogEntity>>
    
    @Query("SELECT * FROM village_tiles")
    fun getVillageTiles(): Flow<List<VillageTileEntity>>
    
    /**
     * Several tiles at one coordinate would still yield one row, with no ORDER BY to decide which.
     */
    @Query("SELECT * FROM village_tiles WHERE x = :x AND y = :y LIMIT 1")
    suspend fun getTileAt(x: Int, y: Int): VillageTileEntity?
    
    @Query("SELECT * FROM user_data WHERE id = 'user' LIMIT 1")
    fun getUserData(): Flow<UserDataEntity?>
    
    @Query("SELECT * FROM user_data WHERE id = 'user' LIMIT 1")
    suspend fun getUserDataDirect(): UserDataEntity?
    
    @Query("DELETE FROM app_logs")
    suspend fun clearLogs()
    
    @Query("DELETE FROM village_tiles")
    suspend fun clearVillageTiles()
    
    @Query("DELETE FROM user_data")
    suspend fun clearUserData()
}
