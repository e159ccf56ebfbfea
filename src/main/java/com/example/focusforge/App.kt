/*
 * Hosts the whole app in one Material scaffold, whose bottom bar switches between three tabs that
 * all receive the same view model. The selected tab is an index kept in saveable state. The labels
 * list and the when branch below must stay in the same order: index 0 draws FocusScreen, 1 draws
 * ActionScreen, and any other index draws LogsScreen.
 */
package com.example.focusforge

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.focusforge.presentation.ui.screens.ActionScreen
import com.example.focusforge.presentation.ui.screens.FocusScreen
import com.example.focusforge.presentation.ui.screens.LogsScreen
import com.example.focusforge.presentation.viewmodel.AppViewModel

@Composable
fun App() {
    // One AppViewModel, scoped to the activity, serves every tab.
    val viewModel: AppViewModel = hiltViewModel()
    // rememberSaveable keeps the index across activity recreation, such as rotation. With plain
    // remember, the user would land back on Focus.
    var tab by rememberSaveable { mutableStateOf(0) }
    // Each pair is an emoji and a label. A pair's position in this list is the tab index that the
    // when below reads.
    val tabs = listOf("⏱️" to "Focus", "🏘️" to "Village", "📜" to "Logs")

    MaterialTheme {
        Scaffold(
            bottomBar = {
                NavigationBar {
                    // Clicking only rewrites tab, which recomposes both the bar's selection and
                    // the content below.
                    tabs.forEachIndexed { index, (emoji, label) ->
                        NavigationBarItem(
                            selected = tab == index,
                            onClick = { tab = index },
                            icon = { Text(emoji) },
                            label = { Text(label) }
                        )
                    }
                }
            }
        ) { padding ->
            Box(Modifier.padding(padding)) {
                // else catches index 2, and it would also catch any index past the list.
                when (tab) {
                    0 -> FocusScreen(viewModel)
                    1 -> ActionScreen(viewModel)
                    else -> LogsScreen(viewModel)
                }
            }
        }
    }
}
