/*
 * Draws the Logs tab: a form that adds a titled note, the list of stored logs, and a button that
 * wipes all user data. The two text fields are local state and are cleared after each add. Logs
 * come from the view model's flow, which is collected as an empty list until the first emission.
 * Each row shows the log's title, content and local time. Adding and resetting only call the view
 * model, and the list changes once the stored rows do.
 */
package com.example.focusforge.presentation.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.focusforge.presentation.viewmodel.AppViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun LogsScreen(viewModel: AppViewModel = hiltViewModel()) {
    // The DAO orders the logs newest first.
    val logs by viewModel.logs.collectAsState(initial = emptyList())
    // Plain remember, so typed text is lost on recreation, unlike App's saveable tab index.
    var title by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    // Remembered so that one formatter serves every row. It renders each timestamp (milliseconds
    // since the epoch) in the device's default locale and time zone.
    val timeFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ScreenTopBar("📜 Session Logs")

        // New Log Element
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Title") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = content, onValueChange = { content = it }, label = { Text("Content") }, modifier = Modifier.fillMaxWidth())
                // Sends the fields as typed, empty ones included, then clears them at once rather
                // than after the insert finishes.
                Button(
                    onClick = {
                        viewModel.addLog(title, content)
                        title = ""
                        content = ""
                    },
                    modifier = Modifier.padding(top = 8.dp)
                ) {
                    Text("Add", fontWeight = FontWeight.Bold)
                }
            }
        }

        // weight(1f) gives the list whatever height the bar, form and reset button leave. The list
        // then scrolls within that space, and the reset button stays on screen.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // No key is given, so rows are tracked by position, and a new log at the top shifts
            // every index.
            items(logs) { log ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
                ) {
                    Column(modifier = Modifier.padding(10.dp)) {
                        Text(log.title, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                        Text(log.content, fontSize = 12.sp)
                        Text(timeFormat.format(Date(log.timestamp)), fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }

        // Calls resetUserData directly, with no confirmation step.
        Button(
            onClick = { viewModel.resetUserData() },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
        ) {
            Text("🗑️ Reset all data", fontWeight = FontWeight.Bold)
        }
    }
}
