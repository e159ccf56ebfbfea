/*
 * Stores the app's logs, a 5×5 village grid and one user-data record through the injected DAO. The
 * tile and user-data read flows first seed default data when no user-data row exists, then stream
 * the DAO's own flow. Each user-data write reads the current row, copies it with the changed
 * fields and inserts it back. Resetting clears all three tables and seeds again.
 */
package com.example.focusforge.data.repository

import com.example.focusforge.data.database.AppDao
import com.example.focusforge.data.database.AppLogEntity
import com.example.focusforge.data.database.UserDataEntity
import com.example.focusforge.data.database.VillageTileEntity
import com.example.focusforge.domain.repository.AppRepository
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

@Singleton
class AppRepositoryImpl @Inject constructor(
    private val appDao: AppDao
) : AppRepository {

    // Logs
    override fun getLogs(): Flow<List<AppLogEntity>> = appDao.getLogs()

    override suspend fun addLog(title: String, content: String) {
        // Each log gets a random UUID as its id and is stamped with the wall-clock time in
        // milliseconds at the moment it is created.
        val log = AppLogEntity(
            id = UUID.randomUUID().toString(),
            title = title,
            content = content,
            timestamp = System.currentTimeMillis()
        )
        appDao.insertLog(log)
    }

    // Initial state setup helper
    private suspend fun initializeDefaults() {
        val currentUserData = appDao.getUserDataDirect()
        // Only a missing user-data row triggers seeding, so tiles are only created together with
        // it. The row is written last: a seeding cancelled with its collector leaves no row, and
        // the next collection seeds again.
        if (currentUserData == null) {
            for (x in 0..4) {
                for (y in 0..4) {
                    val centerX = 2
                    val centerY = 2
                    // Only the centre cell (2,2) starts as a level-1 TownHall; the other 24 cells
                    // start as level-0 "Empty". Ids follow "x_y", so cell (3,1) gets "3_1".
                    val buildingType = if (x == centerX && y == centerY) "TownHall" else "Empty"
                    val level = if (x == centerX && y == centerY) 1 else 0
                    val tile = VillageTileEntity(
                        id = "${x}_$y",
                        x = x,
                        y = y,
                        buildingType = buildingType,
                        level = level
                    )
                    appDao.insertVillageTile(tile)
                }
            }

            val defaultUserData = UserDataEntity(
                wood = 50,
                stone = 20,
                gold = 10,
                totalFocusMinutes = 0L
            )
            appDao.insertUserData(defaultUserData)
        }
    }

    // Village tiles
    override fun getVillageTiles(): Flow<List<VillageTileEntity>> = flow {
        // Seeding runs on every collection before anything is emitted. Once the user-data row
        // exists, this step is only a single read.
        initializeDefaults()
        emitAll(appDao.getVillageTiles())
    }

    override suspend fun buildOrUpgradeTile(x: Int, y: Int, buildingType: String) {
        val existing = appDao.getTileAt(x, y)
        // The level goes up only when the same building type is placed again. A level-2 "Farm"
        // rebuilt as "Farm" becomes level 3; building "Mill" on that cell, or on a cell with no
        // row, gives level 1.
        val newLevel = if (existing != null && existing.buildingType == buildingType) {
            existing.level + 1
        } else {
            1
        }
        val tile = VillageTileEntity(
            id = "${x}_$y",
            x = x,
            y = y,
            buildingType = buildingType,
            level = newLevel
        )
        appDao.insertVillageTile(tile)
    }

    // User Data
    override fun getUserData(): Flow<UserDataEntity?> = flow {
        initializeDefaults()
        emitAll(appDao.getUserData())
    }

    override suspend fun addMaterials(wood: Int, stone: Int, gold: Int) {
        // With no row, the seeding defaults are used as the base, so adding 5 wood gives 55 wood.
        val data = appDao.getUserDataDirect() ?: UserDataEntity(wood = 50, stone = 20, gold = 10, totalFocusMinutes = 0L)
        appDao.insertUserData(
            data.copy(
                wood = data.wood + wood,
                stone = data.stone + stone,
                gold = data.gold + gold
            )
        )
    }

    override suspend fun deductMaterials(wood: Int, stone: Int, gold: Int): Boolean {
        // Unlike the other writers, a missing row means failure. The check is all-or-nothing: with
        // 50/20/10, deducting 10/25/0 returns false and nothing is written.
        val data = appDao.getUserDataDirect() ?: return false
        if (data.wood >= wood && data.stone >= stone && data.gold >= gold) {
            appDao.insertUserData(
                data.copy(
                    wood = data.wood - wood,
                    stone = data.stone - stone,
                    gold = data.gold - gold
                )
            )
            return true
        }
        return false
    }

    override suspend fun updateSoundscapeSettings(selection: String, volume: Float, isBinauralEnabled: Boolean, freq: Float) {
        // Only the soundscape fields change; resources and focus minutes are carried over from the
        // stored row or from the defaults.
        val data = appDao.getUserDataDirect() ?: UserDataEntity(wood = 50, stone = 20, gold = 10, totalFocusMinutes = 0L)
        appDao.insertUserData(
            data.copy(
                soundscapeSelection = selection,
                soundscapeVolume = volume,
                isBinauralEnabled = isBinauralEnabled,
                binauralFrequency = freq
            )
        )
    }

    override suspend fun incrementFocusStats(minutes: Long) {
        // Minutes are added to the running total, with the same default row used when none is
        // stored.
        val data = appDao.getUserDataDirect() ?: UserDataEntity(wood = 50, stone = 20, gold = 10, totalFocusMinutes = 0L)
        appDao.insertUserData(
            data.copy(
                totalFocusMinutes = data.totalFocusMinutes + minutes
            )
        )
    }

    override suspend fun resetAllData() {
        appDao.clearLogs()
        appDao.clearVillageTiles()
        appDao.clearUserData()
        // The user-data row was just cleared, so this always reseeds the grid and the starting
        // resources.
        initializeDefaults()
    }
}
