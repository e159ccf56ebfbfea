/*
 * Drives the Logs tab end to end. One test adds notes and checks their on-screen order. The other
 * wipes all data, then checks that the village, the materials and the timer are back at their
 * defaults. Each test launches MainActivity after UiTestRule and waits for Room's writes to reach
 * the screen before asserting.
 */
package com.example.focusforge

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LogsTest {
    @get:Rule(order = 0)
    val environment = UiTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Types into the fields found by their labels, then waits for the title to appear, so each add
     * shows on screen before the next one starts.
     */
    private fun addLog(title: String, content: String) {
        compose.onNodeWithText("Title").performTextInput(title)
        compose.onNodeWithText("Content").performTextInput(content)
        compose.clickText("Add")
        compose.waitForText(title)
    }

    @Test
    fun `J10 added logs show with their content, the newer above the older`() {
        compose.clickText("Logs")
        // Enough logs to fill the list's space first: later ones are added above a full list.
        repeat(8) { addLog("Earlier $it", "Note $it") }
        // Moves the main looper's clock a minute between adds, so the logs' timestamps differ.
        advance(60)
        addLog("Morning", "Wrote the outline")
        advance(60)
        addLog("Evening", "Reviewed the draft")
        compose.shows("Wrote the outline", "Reviewed the draft")
        val older = compose.onNodeWithText("Morning").fetchSemanticsNode().boundsInRoot
        val newer = compose.onNodeWithText("Evening").fetchSemanticsNode().boundsInRoot
        // A smaller top means higher on screen, so Evening, added last, sits above Morning.
        assertTrue(newer.top < older.top)
    }

    @Test
    fun `J11 reset all data wipes logs, village and materials, seeds the defaults and resets the timer`() {
        // Five seconds of a running block leave the timer active and away from 25:00, so the reset
        // has something to undo.
        compose.clickText("Start")
        advance(5)
        compose.clickText("Village")
        compose.waitForText("🪵 50 Wood")
        // On tile (0, 0), the first Build costs 30 Wood here, taking 50 down to 20.
        compose.tapTile(0, 0)
        compose.onAllNodesWithText("Build")[0].performScrollTo().performClick()
        compose.waitForText("🪵 20 Wood")
        compose.clickText("Logs")
        addLog("Plan", "Outline the chapter")

        compose.clickText("🗑️ Reset all data")
        // Waits for the Plan row to disappear, since the wipe reaches the screen only after Room
        // emits.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Plan").fetchSemanticsNodes().isEmpty() }
        compose.clickText("Village")
        compose.waitForText("🪵 50 Wood")
        compose.shows("🪨 20 Stone", "🪙 10 Gold")
        compose.tapTile(0, 0)
        compose.shows("Construct Building:")
        // (2, 2) is where the seeded TownHall sits at level 1.
        compose.tapTile(2, 2)
        compose.shows("Building: TownHall", "Current Level: 1")
        compose.clickText("Focus")
        compose.waitForText("25:00")
        // The active flag is read from the activity's view model itself.
        assertEquals(false, compose.viewModel.isTimerActive)
    }
}
