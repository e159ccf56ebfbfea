package com.example.focusforge

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/**
 * Hilt needs this annotation on the Application before any activity can receive injected
 * dependencies.
 */
@HiltAndroidApp
class FocusForgeApplication : Application()
