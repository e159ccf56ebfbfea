/*
 * Robolectric Compose tests drive MainActivity's village screen through its visible text: each
 * test starts from the seeded village on the Village tab, taps tiles and Build or Upgrade buttons,
 * then checks materials, messages and tile details.
 */
package com.example.focusforge

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VillageTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the activity launches and its
     * teardown runs after it closes.
     */
    @get:Rule(order = 0)
    val environment = UiTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun openVillage() {
        // Waiting for the seeded 50 Wood makes every test start after the village data has loaded.
        compose.clickText("Village")
        compose.waitForText("🪵 50 Wood")
    }

    @Test
    fun `J1 the app starts on FocusForgeApplication with the tab bar and the village`() {
        assertTrue(compose.activity.application is FocusForgeApplication)
        compose.shows("Focus", "Village", "Logs", "🏗️ Construct Village")
    }

    @Test
    fun `J2 the seeded village has the starting materials and a level 1 TownHall at the centre`() {
        compose.shows("🪵 50 Wood", "🪨 20 Stone", "🪙 10 Gold")
        compose.tapTile(2, 2)
        compose.shows("Tile coordinate: (2, 2)", "Building: TownHall", "Current Level: 1")
    }

    @Test
    fun `J3 a tap selects the nearest tile and a far tap keeps the selection`() {
        // A tap offset from the centre of (1, 3) still selects it; the larger offset from (4, 0)
        // selects nothing, so (1, 3) stays selected.
        compose.tapTile(1, 3, dx = 12f, dy = -8f)
        compose.shows("Tile coordinate: (1, 3)", "Construct Building:")
        compose.tapTile(4, 0, dx = 120f, dy = 150f)
        compose.shows("Tile coordinate: (1, 3)")
    }

    @Test
    fun `J4 a House costs its base price and a GoldMine without the materials changes nothing`() {
        compose.tapTile(0, 0)
        // The first Build button builds a House: 50/20/10 drops to 20/10/10, so a House costs 30
        // Wood and 10 Stone.
        compose.onAllNodesWithText("Build")[0].performScrollTo().performClick()
        compose.waitForText("Successfully constructed House!")
        compose.shows("🪵 20 Wood", "🪨 10 Stone", "🪙 10 Gold", "Building: House", "Current Level: 1")

        compose.tapTile(1, 0)
        // The fourth Build button is the GoldMine; 20 Wood and 10 Stone fall short of 80 each, so
        // nothing is charged.
        compose.onAllNodesWithText("Build")[3].performScrollTo().performClick()
        compose.waitForText("Insufficient materials! Need 80 Wood, 80 Stone, 10 Gold.")
        compose.shows("🪵 20 Wood", "🪨 10 Stone", "🪙 10 Gold", "Tile coordinate: (1, 0)", "Construct Building:")
    }

    @Test
    fun `J5 an upgrade charges base times 1_5 times the level and raises the level`() {
        // Off the main thread, whose looper runs Room's work here.
        val repository = compose.repository
        thread { runBlocking { repository.addMaterials(200, 200, 100) } }
        // 50 + 200 gives 250 Wood; Stone and Gold become 220 and 110.
        compose.waitForText("🪵 250 Wood")
        compose.tapTile(2, 2)
        // The level 1 upgrade costs base 100/100/50 × 1.5 × 1.
        compose.shows("🪵 150 Wood, 🪨 150 Stone, 🪙 75 Gold")
        compose.clickText("Upgrade to Level 2")
        compose.waitForText("Successfully upgraded TownHall to Level 2!")
        // Paying 150/150/75 leaves 100/70/35, and the level 2 cost doubles to 300/300/150.
        compose.shows("Current Level: 2", "🪵 100 Wood", "🪨 70 Stone", "🪙 35 Gold", "🪵 300 Wood, 🪨 300 Stone, 🪙 150 Gold")
    }
}
