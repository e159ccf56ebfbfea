/*
 * Draws the Focus tab: a countdown card, the running total of focus minutes, and the soundscape
 * controls, all read from and written through the shared AppViewModel. User settings arrive as a
 * flow collected into state that starts as null, so each value read from it falls back to a
 * default until the first emission. The timer's remaining seconds, duration and paused flag are
 * read from the view model's properties. Each control only calls a view-model method and keeps no
 * local state of its own. ScreenTopBar gives the Focus and Logs tabs the same title bar.
 */
package com.example.focusforge.presentation.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.focusforge.presentation.viewmodel.AppViewModel
import kotlin.math.roundToInt

@Composable
fun FocusScreen(viewModel: AppViewModel = hiltViewModel()) {
    // userData is null until the first emission, hence the fallbacks below.
    val userData by viewModel.userData.collectAsState(initial = null)
    val seconds = viewModel.timerSecondsRemaining
    // These defaults (50% and 10 Hz) show until userData arrives. They are also what a slider
    // sends back when only the other setting changes.
    val volume = userData?.soundscapeVolume ?: 0.5f
    val frequency = userData?.binauralFrequency ?: 10f

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(12.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ScreenTopBar("⏱️ Focus Forge")

        // Timer Element
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Shows minutes and seconds, zero padded: 1500 seconds shows 25:00, and 45 shows
                // 00:45. Minutes are not limited to two digits, so 120 minutes shows 120:00.
                Text("%02d:%02d".format(seconds / 60, seconds % 60), fontSize = 56.sp, fontWeight = FontWeight.Bold)
                Text("Duration: ${viewModel.timerDurationMinutes} min", fontSize = 13.sp)
                // The view model ignores a new duration while the timer is active, paused included.
                Slider(
                    value = viewModel.timerDurationMinutes.toFloat(),
                    onValueChange = { viewModel.updateTimerDuration(it.roundToInt()) },
                    valueRange = 1f..120f,
                    steps = 118
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { viewModel.startTimer() }) {
                        // One button both starts and resumes. Its label follows the paused flag,
                        // and either way it calls startTimer.
                        Text(if (viewModel.isTimerPaused) "Resume" else "Start", fontWeight = FontWeight.Bold)
                    }
                    OutlinedButton(onClick = { viewModel.pauseTimer() }) { Text("Pause") }
                    OutlinedButton(onClick = { viewModel.resetTimer() }) { Text("Reset") }
                }
            }
        }

        // Stats Element
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.5f))
        ) {
            // Shows 0 until userData arrives.
            Text(
                text = "🔥 Total focus: ${userData?.totalFocusMinutes ?: 0} min",
                modifier = Modifier.padding(10.dp),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Soundscape Element
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                Text("🎧 Soundscape", fontWeight = FontWeight.Bold, fontSize = 15.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip is selected only when the stored selection equals its label exactly.
                    // Any other stored value leaves both chips unselected.
                    listOf("None", "Binaural").forEach { option ->
                        FilterChip(
                            selected = userData?.soundscapeSelection == option,
                            onClick = { viewModel.setSoundscapeSelection(option) },
                            label = { Text(option) }
                        )
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Binaural beats", fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // The switch shows the stored flag and writes through toggleBinaural. It holds
                    // no state itself, so it moves only once the stored value changes.
                    Switch(
                        checked = userData?.isBinauralEnabled ?: false,
                        onCheckedChange = { viewModel.toggleBinaural(it) }
                    )
                }
                // Volume is stored as 0 to 1 and shown as a percentage, so 0.8 shows 80%.
                Text("Volume: ${(volume * 100).roundToInt()}%", fontSize = 13.sp)
                Slider(
                    value = volume,
                    onValueChange = { viewModel.updateSoundscapeSettings(it, frequency) },
                    valueRange = 0f..1f
                )
                // This slider has no steps, so only the label is rounded: 19.6 shows 20 Hz, while
                // 19.6 itself is what gets passed on.
                Text("Beat frequency: ${frequency.roundToInt()} Hz", fontSize = 13.sp)
                Slider(
                    value = frequency,
                    onValueChange = { viewModel.updateSoundscapeSettings(volume, it) },
                    valueRange = 1f..40f
                )
            }
        }
    }
}

/** The title bar of the Focus and Logs screens, drawn as ActionScreen draws its own. */
@Composable
fun ScreenTopBar(title: String) {
    // The transparent container lets the screen's background show behind the title, which takes
    // the theme's primary colour.
    CenterAlignedTopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = Color.Transparent,
            titleContentColor = MaterialTheme.colorScheme.primary
        )
    )
}
