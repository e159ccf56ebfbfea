/*
 * Application entry point set up for Hilt injection, giving WorkManager a default Configuration
 * with no custom options.
 */
package com.example.focusforge

import android.app.Application
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class FocusForgeApplication : Hilt_FocusForgeApplication(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
