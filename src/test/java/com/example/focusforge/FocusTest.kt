/*
 * Drives the Focus tab through MainActivity under Robolectric. UiTestRule is ordered before the
 * activity rule, so WorkManager and Room's executor are set up before the app starts. Time moves
 * only through advance, and text that depends on Room is awaited rather than asserted at once. The
 * tests cover the countdown and its buttons, a completed block's rewards, the work that Start
 * schedules for the notification, and both the stored soundscape settings and the audio written
 * while a block runs.
 */
package com.example.focusforge

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FocusTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so its setup runs before the activity
     * launches.
     */
    @get:Rule(order = 0)
    val environment = UiTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /** Sliders in screen order: duration, volume, beat frequency. */
    private fun slide(index: Int, value: Float) {
        // Matches every node that accepts SetProgress, which here means the sliders. Indices
        // follow composition order, so a new slider above these would shift them.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[index]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
    }

    /**
     * Lists all work with the focus_timer_work tag, in any state. get() blocks on the future.
     */
    private fun focusWork() = WorkManager.getInstance(context).getWorkInfosByTag("focus_timer_work").get()

    @Test
    fun `J6 the timer counts down, pauses, resumes and resets, and keeps its duration while active`() {
        // The shortest duration keeps each run to about one minute of looper time.
        slide(0, 1f)
        compose.shows("Duration: 1 min", "01:00")
        compose.clickText("Start")
        advance(10)
        compose.shows("00:50")
        compose.clickText("Pause")
        advance(10)
        compose.shows("00:50")
        compose.clickText("Resume")
        advance(5)
        compose.shows("00:45")
        // The block is still active, so the new duration must not take effect, and the label stays
        // at 1 min.
        slide(0, 30f)
        compose.shows("Duration: 1 min")
        compose.clickText("Reset")
        compose.shows("01:00")
    }

    @Test
    fun `J7 a finished block forges materials, adds its minutes and a log, and resets the time`() {
        slide(0, 1f)
        compose.clickText("Start")
        advance(61)
        compose.waitForText("🔥 Total focus: 1 min")
        compose.waitForText("01:00")
        compose.clickText("Village")
        // Starting from 50/20/10, one block with only the level-1 TownHall adds 15 Wood, 8 Stone
        // and 3 Gold, giving 65, 28 and 13.
        compose.waitForText("🪵 65 Wood")
        compose.shows("🪨 28 Stone", "🪙 13 Gold")
        compose.clickText("Logs")
        compose.waitForText("Focus Block completed")
    }

    @Test
    fun `J8 Start schedules the completion notification, and pause, reset and completion cancel it`() {
        slide(0, 1f)
        compose.clickText("Start")
        val work = focusWork().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // The test driver lets the delayed work run now instead of after the block's length, and
        // the notification is posted synchronously.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setInitialDelayMet(work.id)
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("focus_forge_notifications", posted.channelId)
        assertEquals("Focus Block Complete!", posted.extras.getString(Notification.EXTRA_TITLE))
        // The notification text names the block's length, here 1-minute.
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("1-minute"))

        compose.clickText("Pause")
        // Cancelled work may still be listed, so the check is that none is enqueued rather than
        // that the list is empty.
        assertTrue(focusWork().none { it.state == WorkInfo.State.ENQUEUED })
        compose.clickText("Resume")
        assertTrue(focusWork().any { it.state == WorkInfo.State.ENQUEUED })
        compose.clickText("Reset")
        assertTrue(focusWork().none { it.state == WorkInfo.State.ENQUEUED })
        compose.clickText("Start")
        advance(61)
        compose.waitForText("🔥 Total focus: 1 min")
        // Completion must also leave no enqueued work.
        assertTrue(focusWork().none { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    @Config(shadows = [ShortWritingAudioTrack::class])
    fun `J9 soundscape settings are stored, and a running block plays the binaural beat`() {
        // The choice, the switch and both sliders are set first. The activity is then recreated to
        // show that the values come back from storage and not from composition state.
        compose.clickText("Binaural")
        compose.waitFor(hasText("Binaural") and isSelected())
        compose.onNode(isToggleable()).performClick()
        compose.waitFor(isToggleable() and isOn())
        slide(1, 0.8f)
        compose.waitForText("Volume: 80%")
        slide(2, 20f)
        compose.waitForText("Beat frequency: 20 Hz")
        compose.activityRule.scenario.recreate()
        compose.waitForText("Beat frequency: 20 Hz")
        compose.shows("Volume: 80%")
        compose.onNodeWithText("Binaural").assertIsSelected()
        compose.onNode(isToggleable()).assertIsOn()

        val second = ByteArrayOutputStream()
        val written = AtomicLong()
        // Sees every byte handed to the shadowed AudioTrack. written counts all of them, while
        // second keeps only the first second of stereo 16-bit frames: 44100 × 2 channels × 2
        // bytes.
        ShadowAudioTrack.addAudioDataListener { _, data, _ ->
            written.addAndGet(data.size.toLong())
            synchronized(second) { if (second.size() < 44100 * 4) second.write(data) }
        }
        compose.clickText("Start")
        waitFor { synchronized(second) { second.size() >= 44100 * 4 } }
        // The samples are little-endian shorts, interleaved left then right.
        val pcm = ByteBuffer.wrap(synchronized(second) { second.toByteArray() }, 0, 44100 * 4)
            .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val left = ShortArray(44100) { pcm.get(it * 2) }
        val right = ShortArray(44100) { pcm.get(it * 2 + 1) }
        // One second of a sine at f Hz crosses zero 2f times.
        assertEquals(400.0, zeroCrossings(left).toDouble(), 2.0)
        // 400 crossings means 200 Hz on the left, and 440 means 220 Hz on the right. Their 20 Hz
        // gap is the beat frequency set above, with a tolerance of 2 crossings.
        assertEquals(440.0, zeroCrossings(right).toDouble(), 2.0)

        compose.clickText("Pause")
        // Gives the audio thread time to stop before the byte count is sampled.
        Thread.sleep(200)
        val afterPause = written.get()
        compose.clickText("None")
        compose.waitFor(hasText("None") and isSelected())
        compose.clickText("Resume")
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // With None selected, resuming must write no further audio.
        assertEquals(afterPause, written.get())
    }

    private fun zeroCrossings(samples: ShortArray) =
        (1 until samples.size).count { (samples[it - 1] < 0) != (samples[it] < 0) }
}
