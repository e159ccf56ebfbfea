/*
 * Runs a countdown focus timer, plays binaural audio while it counts, and schedules a WorkManager
 * notification for the moment the count would end. When the countdown reaches zero, the completion
 * step turns the village tiles into material rewards and saves them with stats and a log entry
 * through the repository. Building purchases and soundscape changes read the current user or tile
 * data once, by taking the first value its flow emits. Start schedules the notification and the
 * loop together; pause, reset and completion each cancel the loop or its result, the audio and the
 * tagged work.
 */
package com.example.focusforge.presentation.viewmodel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.example.focusforge.data.database.AppLogEntity
import com.example.focusforge.data.database.UserDataEntity
import com.example.focusforge.data.database.VillageTileEntity
import com.example.focusforge.data.worker.FocusNotificationWorker
import com.example.focusforge.domain.repository.AppRepository
import com.example.focusforge.presentation.audio.BinauralSynth
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class AppViewModel @Inject constructor(
    private val repository: AppRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * These flows are exposed for the UI to collect, and methods below also read them once as
     * snapshots.
     */
    val logs: Flow<List<AppLogEntity>> = repository.getLogs()
    val tiles: Flow<List<VillageTileEntity>> = repository.getVillageTiles()
    val userData: Flow<UserDataEntity?> = repository.getUserData()

    // Timer state in ViewModel
    var timerDurationMinutes by mutableStateOf(25) // Default 25 mins
    /**
     * Starts at 1500 seconds to match the 25-minute default; init recomputes it from the duration.
     */
    var timerSecondsRemaining by mutableStateOf(25 * 60)
    var isTimerActive by mutableStateOf(false)
    var isTimerPaused by mutableStateOf(false)
    /**
     * Holds the single countdown loop; startTimer cancels any earlier one before launching a new
     * one.
     */
    private var timerJob: Job? = null

    // Audio Synthesizer
    private val binauralSynth = BinauralSynth()

    // WorkManager
    private val workManager = WorkManager.getInstance(context)

    // Toast/Notification alert
    var transactionMessage by mutableStateOf<String?>(null)
    private var messageClearJob: Job? = null

    /**
     * Derives the remaining seconds from the duration so the two agree from the start.
     */
    init {
        timerSecondsRemaining = timerDurationMinutes * 60
    }

    /**
     * Stops audio and the countdown; enqueued WorkManager work is not touched here.
     */
    override fun onCleared() {
        super.onCleared()
        binauralSynth.stop()
        timerJob?.cancel()
    }

    // --- Session Logs ---
    fun addLog(title: String, content: String) {
        viewModelScope.launch {
            repository.addLog(title, content)
        }
    }

    // --- Focus Timer Controls ---
    fun startTimer() {
        // A paused timer passes this guard and resumes from its current remaining seconds rather
        // than from the full duration.
        if (isTimerActive && !isTimerPaused) return // Already active

        isTimerActive = true
        isTimerPaused = false

        // Start Audio if Binaural enabled
        viewModelScope.launch {
            // A null user, or any other soundscape, starts no audio.
            val user = userData.firstOrNull()
            if (user?.isBinauralEnabled == true && user.soundscapeSelection == "Binaural") {
                binauralSynth.start(user.binauralFrequency, user.soundscapeVolume)
            }
        }

        // Schedule background notification via WorkManager
        scheduleWorkNotification(timerSecondsRemaining)

        // Start countdown coroutine
        timerJob?.cancel()
        // The notification above is scheduled from the same remaining seconds, so both end at
        // about the same time.
        timerJob = viewModelScope.launch {
            // A pause or reset cancels this loop. The completion step runs only when the count
            // actually reached zero, so a paused timer keeps its remaining seconds. A Start or
            // Reset tapped while it saves the results cancels this job but not the saving.
            while (timerSecondsRemaining > 0 && isTimerActive && !isTimerPaused) {
                delay(1000L)
                // One tick per second, so 1500 seconds need 1500 ticks to reach zero.
                timerSecondsRemaining--
            }
            // After a reset the seconds are back at the full duration, so a cancelled loop never
            // reaches the completion step.
            if (timerSecondsRemaining <= 0) {
                withContext(NonCancellable) { completeFocusSession() }
            }
        }
    }

    /**
     * isTimerActive stays true, so startTimer resumes and updateTimerDuration stays blocked; the
     * notification is rescheduled on resume.
     */
    fun pauseTimer() {
        isTimerPaused = true
        timerJob?.cancel()
        binauralSynth.stop()
        workManager.cancelAllWorkByTag("focus_timer_work")
    }

    /**
     * Restores the full duration, e.g. 25 minutes gives 1500 seconds.
     */
    fun resetTimer() {
        timerJob?.cancel()
        isTimerActive = false
        isTimerPaused = false
        timerSecondsRemaining = timerDurationMinutes * 60
        binauralSynth.stop()
        workManager.cancelAllWorkByTag("focus_timer_work")
    }

    fun updateTimerDuration(minutes: Int) {
        // Ignored while running or paused, because pausing keeps isTimerActive true.
        if (!isTimerActive) {
            timerDurationMinutes = minutes
            timerSecondsRemaining = minutes * 60
        }
    }

    private fun scheduleWorkNotification(secondsRemaining: Int) {
        // Clears earlier tagged work first, so a resume replaces the old notification instead of
        // adding one.
        workManager.cancelAllWorkByTag("focus_timer_work")
        // With nothing left to count, no notification is scheduled.
        if (secondsRemaining <= 0) return

        // The message text uses the duration as it is when the request is built.
        val workRequest = OneTimeWorkRequestBuilder<FocusNotificationWorker>()
            .setInitialDelay(secondsRemaining.toLong(), TimeUnit.SECONDS)
            .setInputData(
                workDataOf(
                    "title" to "Focus Block Complete!",
                    "content" to "Your $timerDurationMinutes-minute focus block has finished. Build materials have been forged!"
                )
            )
            .addTag("focus_timer_work")
            .build()
        workManager.enqueue(workRequest)
    }

    private suspend fun completeFocusSession() {
        // The flags and the time are reset before any suspending repository call, so the UI shows
        // the timer as stopped right away and a Start tapped meanwhile counts a whole new block.
        isTimerActive = false
        isTimerPaused = false
        timerSecondsRemaining = timerDurationMinutes * 60
        binauralSynth.stop()
        workManager.cancelAllWorkByTag("focus_timer_work")

        // Calculate material rewards from base values and bonus buildings
        // Formula: wood +15, stone +8, gold +3 base, plus building bonuses
        var bonusWood = 0
        var bonusStone = 0
        var bonusGold = 0
        var townHallLevel = 1
        // With no tiles, only the base values and a multiplier of 1.0 apply.
        val currentTiles = tiles.firstOrNull() ?: emptyList()
        // Bonuses add up across tiles of the same type; with several TownHall tiles, the last one
        // visited sets the level.
        currentTiles.forEach { tile ->
            when (tile.buildingType) {
                "LumberMill" -> bonusWood += tile.level * 5
                "Quarry" -> bonusStone += tile.level * 3
                "GoldMine" -> bonusGold += tile.level * 2
                "TownHall" -> townHallLevel = tile.level
            }
        }

        // Town Hall adds 20% to all rewards per level above 1
        val multiplier = 1.0 + (townHallLevel - 1) * 0.2

        val baseWood = 15
        val baseStone = 8
        val baseGold = 3

        // toInt truncates. With a level 2 LumberMill and a level 2 TownHall, the multiplier is
        // 1.2: wood (15+10)*1.2 = 30, stone 8*1.2 = 9.6 becomes 9, gold 3*1.2 = 3.6 becomes 3.
        val forgedWood = ((baseWood + bonusWood) * multiplier).toInt()
        val forgedStone = ((baseStone + bonusStone) * multiplier).toInt()
        val forgedGold = ((baseGold + bonusGold) * multiplier).toInt()

        // These three saves run one after another in the non-cancellable context of the caller.
        repository.addMaterials(forgedWood, forgedStone, forgedGold)
        repository.incrementFocusStats(timerDurationMinutes.toLong())
        repository.addLog(
            title = "Focus Block completed",
            content = "Completed $timerDurationMinutes mins of deep work. Forged: +$forgedWood Wood, +$forgedStone Stone, +$forgedGold Gold."
        )
    }

    // --- Buildings Construct & Upgrade System ---
    fun getBuildingCost(buildingType: String, currentLevel: Int): Triple<Int, Int, Int> {
        // returns [wood, stone, gold] cost to reach currentLevel + 1
        val baseCost = when (buildingType) {
            "House" -> Triple(30, 10, 0)
            "Well" -> Triple(15, 40, 0)
            "LumberMill" -> Triple(20, 20, 0)
            "Quarry" -> Triple(50, 20, 0)
            "GoldMine" -> Triple(80, 80, 10)
            "Garden" -> Triple(25, 5, 0)
            "TownHall" -> Triple(100, 100, 50)
            else -> Triple(0, 0, 0)
        }

        // Upgrade cost is the base cost times 1.5 times the current level
        return if (currentLevel == 0) {
            // Level 0 means nothing is built yet; unknown types cost nothing.
            baseCost // Base cost to build
        } else {
            // For example, a Quarry at level 2 gives 3.0, so (150, 60, 0); at level 1 it gives
            // 1.5, so (75, 30, 0).
            val multiplier = 1.5 * currentLevel
            Triple(
                (baseCost.first * multiplier).toInt(),
                (baseCost.second * multiplier).toInt(),
                (baseCost.third * multiplier).toInt()
            )
        }
    }

    /**
     * currentLevel comes from the caller and sets both the cost and the message; the tile is
     * changed only after the deduction reports success.
     */
    fun buildOrUpgrade(x: Int, y: Int, buildingType: String, currentLevel: Int) {
        viewModelScope.launch {
            val cost = getBuildingCost(buildingType, currentLevel)
            val success = repository.deductMaterials(cost.first, cost.second, cost.third)
            if (success) {
                repository.buildOrUpgradeTile(x, y, buildingType)
                transactionMessage = if (currentLevel == 0) {
                    "Successfully constructed $buildingType!"
                } else {
                    "Successfully upgraded $buildingType to Level ${currentLevel + 1}!"
                }
            } else {
                // The message shows the full cost, not the shortfall.
                transactionMessage = "Insufficient materials! Need ${cost.first} Wood, ${cost.second} Stone, ${cost.third} Gold."
            }

            // Clear message after 3s; a newer message restarts the 3s
            messageClearJob?.cancel()
            // This is a child of the outer coroutine in viewModelScope; cancelling the previous
            // one means only the newest message clears after 3 s.
            messageClearJob = launch {
                delay(3000L)
                transactionMessage = null
            }
        }
    }

    // --- Settings & Soundscapes ---
    fun toggleBinaural(enabled: Boolean) {
        viewModelScope.launch {
            // Without a user row nothing is saved; the other fields are copied from this
            // pre-update snapshot.
            val user = userData.firstOrNull() ?: return@launch
            repository.updateSoundscapeSettings(
                selection = user.soundscapeSelection,
                volume = user.soundscapeVolume,
                isBinauralEnabled = enabled,
                freq = user.binauralFrequency
            )
            // Live adjustments if active
            if (isTimerActive && !isTimerPaused) {
                // The selection comes from the snapshot, since only the enabled flag changed.
                if (enabled && user.soundscapeSelection == "Binaural") {
                    binauralSynth.start(user.binauralFrequency, user.soundscapeVolume)
                } else {
                    binauralSynth.stop()
                }
            }
        }
    }

    fun setSoundscapeSelection(selection: String) {
        viewModelScope.launch {
            // Volume, flag and frequency are kept from the snapshot; only the selection changes.
            val user = userData.firstOrNull() ?: return@launch
            repository.updateSoundscapeSettings(
                selection = selection,
                volume = user.soundscapeVolume,
                isBinauralEnabled = user.isBinauralEnabled,
                freq = user.binauralFrequency
            )
            // Live adjustments
            if (isTimerActive && !isTimerPaused) {
                // Any choice other than "Binaural" silences the synth during a running countdown.
                if (user.isBinauralEnabled && selection == "Binaural") {
                    binauralSynth.start(user.binauralFrequency, user.soundscapeVolume)
                } else {
                    binauralSynth.stop()
                }
            }
        }
    }

    fun updateSoundscapeSettings(volume: Float, frequency: Float) {
        viewModelScope.launch {
            val user = userData.firstOrNull() ?: return@launch
            repository.updateSoundscapeSettings(
                selection = user.soundscapeSelection,
                volume = volume,
                isBinauralEnabled = user.isBinauralEnabled,
                freq = frequency
            )
            // Live update audio if active
            if (isTimerActive && !isTimerPaused && user.isBinauralEnabled && user.soundscapeSelection == "Binaural") {
                // The synth is started again with the new values; if the conditions fail, its
                // current state is left unchanged.
                binauralSynth.start(frequency, volume)
            }
        }
    }

    // --- Data Wipe ---
    fun resetUserData() {
        // The timer is reset only after the data wipe finishes, so the countdown returns to the
        // full duration.
        viewModelScope.launch {
            repository.resetAllData()
            resetTimer()
        }
    }
}
