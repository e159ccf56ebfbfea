/*
 * Checks the repository's and view model's rules directly, without any screen, on a fresh
 * in-memory Room database. Defaults are seeded when the user or tile flows are collected, so most
 * tests collect first. The helpers user and tile fail the test with a null-pointer error if their
 * row is missing. The reward test runs a real one-minute block by idling the main looper, and
 * TestWorkManagerRule supplies the WorkManager that startTimer schedules into.
 */
package com.example.focusforge

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.focusforge.data.database.AppDao
import com.example.focusforge.data.database.AppDatabase
import com.example.focusforge.data.database.AppLogEntity
import com.example.focusforge.data.database.VillageTileEntity
import com.example.focusforge.data.repository.AppRepositoryImpl
import com.example.focusforge.presentation.viewmodel.AppViewModel
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The rules under the jobs, on the real repository over an in-memory Room database. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    @get:Rule
    val workManager = TestWorkManagerRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit builds a new instance for each test, so each test gets its own empty database, which
     * close() shuts afterwards.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val dao = db.appDao()
    private val repository = AppRepositoryImpl(dao)

    @After
    fun close() = db.close()

    /**
     * Collecting the flow seeds the defaults when no user row exists yet, and !! fails the test if
     * the row is still null.
     */
    private fun user() = runBlocking { repository.getUserData().first()!! }
    private fun tile(x: Int, y: Int) = runBlocking { dao.getTileAt(x, y)!! }

    @Test
    fun `defaults are seeded once with 50 Wood, 20 Stone, 10 Gold and a TownHall among 24 empty tiles`() = runBlocking {
        val tiles = repository.getVillageTiles().first()
        // A 5 by 5 grid of 25 tiles: one TownHall at id 2_2, and the other 24 Empty at level 0.
        assertEquals(25, tiles.size)
        assertEquals(listOf("TownHall" to 1), tiles.filter { it.buildingType != "Empty" }.map { it.buildingType to it.level })
        assertEquals("2_2", tiles.single { it.buildingType == "TownHall" }.id)
        assertTrue(tiles.filter { it.buildingType == "Empty" }.all { it.level == 0 })
        assertEquals(Triple(50, 20, 10), user().let { Triple(it.wood, it.stone, it.gold) })

        // These changes come after seeding, and the flow is then collected again. Wood and the
        // House must still be there, so a second collection must not seed again.
        repository.deductMaterials(10, 0, 0)
        repository.buildOrUpgradeTile(0, 0, "House")
        repository.getVillageTiles().first()
        assertEquals(40, user().wood)
        assertEquals("House", tile(0, 0).buildingType)
    }

    @Test
    fun `a seeding cancelled part way is done again by the next collection`() = runBlocking {
        // Passes every DAO call to the real DAO except tile inserts, which throw a cancellation at
        // tile 1_0, as if the collector had left partway through seeding.
        val cutOff = object : AppDao by dao {
            override suspend fun insertVillageTile(tile: VillageTileEntity) {
                if (tile.id == "1_0") throw CancellationException("collector gone")
                dao.insertVillageTile(tile)
            }
        }
        // runCatching swallows the cancellation. The real repository must then complete the grid
        // to 25 tiles and create the user row with 50 Wood.
        runCatching { AppRepositoryImpl(cutOff).getVillageTiles().first() }
        assertEquals(25, repository.getVillageTiles().first().size)
        assertEquals(50, user().wood)
    }

    @Test
    fun `deductMaterials takes all three amounts or none, and nothing without a user row`() = runBlocking {
        // With no user row, even a deduction of nothing fails, and asking does not create the row.
        assertFalse(repository.deductMaterials(0, 0, 0))
        assertNull(dao.getUserDataDirect())

        user()
        // 11 Gold is one more than the 10 held, so the whole deduction fails and Wood and Stone
        // stay at 50 and 20.
        assertFalse(repository.deductMaterials(50, 20, 11))
        assertEquals(Triple(50, 20, 10), user().let { Triple(it.wood, it.stone, it.gold) })
        // Spending exactly the balance is allowed and leaves 0, 0, 0.
        assertTrue(repository.deductMaterials(50, 20, 10))
        assertEquals(Triple(0, 0, 0), user().let { Triple(it.wood, it.stone, it.gold) })
    }

    @Test
    fun `buildOrUpgradeTile raises the level of the same type and starts another type at 1`() = runBlocking {
        repository.getVillageTiles().first()
        // Building the same type raises level 1 to 2. Another type replaces the building at level
        // 1, and the grid stays at 25 tiles.
        repository.buildOrUpgradeTile(2, 2, "TownHall")
        assertEquals(2, tile(2, 2).level)
        repository.buildOrUpgradeTile(2, 2, "Garden")
        assertEquals("Garden" to 1, tile(2, 2).let { it.buildingType to it.level })
        assertEquals(25, repository.getVillageTiles().first().size)
    }

    @Test
    fun `getLogs gives the newest first, and resetAllData wipes everything and seeds the defaults again`() = runBlocking {
        // Rows are inserted out of timestamp order, and their ids do not follow it either, so the
        // check shows that getLogs sorts by timestamp.
        dao.insertLog(AppLogEntity("a", "Old", "", 1_000))
        dao.insertLog(AppLogEntity("c", "New", "", 3_000))
        dao.insertLog(AppLogEntity("b", "Mid", "", 2_000))
        assertEquals(listOf("New", "Mid", "Old"), repository.getLogs().first().map { it.title })

        user()
        repository.deductMaterials(50, 0, 0)
        repository.buildOrUpgradeTile(0, 0, "House")
        // The reset takes Wood from 0 back to 50, returns (0, 0) to Empty at level 0, and leaves
        // the TownHall at level 1.
        repository.resetAllData()
        assertTrue(repository.getLogs().first().isEmpty())
        assertEquals(50, user().wood)
        assertEquals("Empty" to 0, tile(0, 0).let { it.buildingType to it.level })
        assertEquals("TownHall" to 1, tile(2, 2).let { it.buildingType to it.level })
    }

    @Test
    fun `getBuildingCost pays the base price new, base times 1_5 times the level to upgrade, nothing for an unknown type`() {
        val viewModel = AppViewModel(repository, context)
        assertEquals(Triple(30, 10, 0), viewModel.getBuildingCost("House", 0))
        // House's base price is 30/10/0, so level 2 costs 30 × 1.5 × 2 = 90 Wood and 10 × 1.5 × 2
        // = 30 Stone.
        assertEquals(Triple(90, 30, 0), viewModel.getBuildingCost("House", 2))
        // GoldMine's base price is 80/80/10, so level 1 costs 80 × 1.5 = 120, 80 × 1.5 = 120 and
        // 10 × 1.5 = 15.
        assertEquals(Triple(120, 120, 15), viewModel.getBuildingCost("GoldMine", 1))
        // An unknown type costs nothing at any level.
        assertEquals(Triple(0, 0, 0), viewModel.getBuildingCost("Castle", 3))
    }

    @Test
    fun `a block's reward adds the mill, quarry and mine bonuses and the TownHall multiplier`() {
        runBlocking {
            repository.getVillageTiles().first()
            // Two upgrades take the TownHall from level 1 to 3, and two builds put a LumberMill on
            // (0, 0) at level 2.
            repeat(2) { repository.buildOrUpgradeTile(2, 2, "TownHall") }
            repeat(2) { repository.buildOrUpgradeTile(0, 0, "LumberMill") }
        }
        val viewModel = AppViewModel(repository, context)
        viewModel.updateTimerDuration(1)
        viewModel.startTimer()
        // advance runs outside runBlocking, so the main looper that drives the countdown is free
        // to tick.
        advance(61)
        // Polls until the minute is recorded, because the reward's write happens away from this
        // thread.
        waitFor { user().totalFocusMinutes == 1L }
        // TownHall level 3 multiplies by 1.4: wood (15 + 2 * 5) * 1.4, stone 8 * 1.4, gold 3 * 1.4.
        assertEquals(Triple(50 + 35, 20 + 11, 10 + 4), user().let { Triple(it.wood, it.stone, it.gold) })
    }
}
