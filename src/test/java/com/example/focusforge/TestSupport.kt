package com.example.focusforge

import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.focusforge.domain.repository.AppRepository
import com.example.focusforge.presentation.viewmodel.AppViewModel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack

/** WorkManager keeps a static instance across tests: each test gets a fresh, synchronous one. */
open class TestWorkManagerRule : ExternalResource() {
    override fun before() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ApplicationProvider.getApplicationContext(),
            Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }
}

/**
 * The UI tests' environment: a fresh WorkManager, and Room's work on the main looper. Room's
 * default executor hands its work to ArchTaskExecutor: here it goes to the main looper, so Room's
 * flows emit, and Compose recomposes, on the main thread, as the app's screens do on a phone. (The
 * Compose test dispatcher would otherwise run a frame on Room's thread.)
 */
class UiTestRule : TestWorkManagerRule() {
    override fun before() {
        super.before()
        val main = Handler(Looper.getMainLooper())
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) { main.post(runnable) }
            override fun postToMainThread(runnable: Runnable) { main.post(runnable) }
            override fun isMainThread() = Looper.getMainLooper().isCurrentThread
        })
    }

    override fun after() = ArchTaskExecutor.getInstance().setDelegate(null)
}

/** ShadowAudioTrack shadows byte writes only; this hands 16-bit writes on to them. */
@Implements(AudioTrack::class)
class ShortWritingAudioTrack : ShadowAudioTrack() {
    @Implementation
    protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
        val bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN)
        bytes.asShortBuffer().put(data, offset, size)
        return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2
    }
}

typealias AppRule = AndroidComposeTestRule<*, out ComponentActivity>

/** The activity's AppViewModel, the one every screen is given. */
val AppRule.viewModel: AppViewModel
    get() = ViewModelProvider(activity)[AppViewModel::class.java]

/** The app's own repository, as Hilt handed it to the view model. */
val AppRule.repository: AppRepository
    get() = AppViewModel::class.java.getDeclaredField("repository")
        .apply { isAccessible = true }.get(viewModel) as AppRepository

/**
 * Advances the main looper's clock (the countdown, delayed messages) a second at a time: under
 * Robolectric each tick also spends a frame, so the ticks drift past whole seconds.
 */
fun advance(seconds: Int) = repeat(seconds) { shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS) }

/** Idles the main looper until a condition set by other threads (Room, the synth) holds. */
fun waitFor(condition: () -> Boolean) {
    repeat(500) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    throw AssertionError("condition not met")
}

/** Waits for Room's writes to reach the screen. */
fun AppRule.waitFor(matcher: SemanticsMatcher) = waitUntil(5_000) {
    onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
}

fun AppRule.waitForText(text: String) = waitFor(hasText(text))

fun AppRule.shows(vararg texts: String) = texts.forEach { onNodeWithText(it).assertIsDisplayed() }

fun AppRule.clickText(text: String) {
    onNodeWithText(text).performClick()
}

/**
 * Taps grid cell (x, y) at its centre plus (dx, dy) px. The Canvas has no semantics node: it fills
 * the Box that sits 12 dp above the construction Card and is 1.2 / 0.8 of its height, less 8 dp
 * padding on each side, inside the screen's 12 dp padding.
 */
fun AppRule.tapTile(x: Int, y: Int, dx: Float = 0f, dy: Float = 0f) {
    val card = onNode(hasText("Tap on any grid tile", substring = true) or hasText("Tile coordinate", substring = true))
        .fetchSemanticsNode().let { node ->
            generateSequence(node) { it.parent }.first { @Suppress("DEPRECATION") it.config.contains(SemanticsProperties.IsContainer) }
        }.boundsInRoot
    val dp = activity.resources.displayMetrics.density
    val boxHeight = card.height * 1.5f
    val left = 20 * dp
    val top = card.top - 12 * dp - boxHeight + 8 * dp
    val width = onRoot().fetchSemanticsNode().boundsInRoot.width - 40 * dp
    val height = boxHeight - 16 * dp
    onRoot().performTouchInput {
        click(Offset(left + width / 2 + (x - y) * 45f + dx, top + height / 5 + (x + y) * 22.5f + dy))
    }
}
