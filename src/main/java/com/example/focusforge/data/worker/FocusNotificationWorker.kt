/*
 * Runs as a WorkManager task that posts one high-priority notification when a focus block ends.
 * The title and content come from the work's input data, and each falls back to fixed text when
 * its key is absent. doWork hands both strings to sendNotification, which registers the channel
 * before posting. doWork then reports success without checking whether the notification was shown.
 */
package com.example.focusforge.data.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

class FocusNotificationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val title = inputData.getString("title") ?: "Focus Time Complete!"
        val content = inputData.getString("content") ?: "Great job focusing! Build materials have been forged."

        sendNotification(title, content)

        return Result.success()
    }

    private fun sendNotification(title: String, content: String) {
        val channelId = "focus_forge_notifications"
        // A fixed id means each run replaces the earlier notification from this worker instead of
        // adding another one.
        val notificationId = 101

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create notification channel (required for Android 8.0 and above)
        val channel = NotificationChannel(
            channelId,
            "Focus Forge Timer",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notifications for completed focus blocks"
        }
        // Registering a channel id that already exists does not create a duplicate, so this can
        // run on every execution before notify.
        notificationManager.createNotificationChannel(channel)

        // Build notification using built-in icon
        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(content)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        notificationManager.notify(notificationId, builder.build())
    }
}
