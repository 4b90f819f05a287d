/*
 * Shows each incoming push message as a high-importance notification and logs refreshed tokens.
 * onMessageReceived hands the message's title and body to showNotification. That method builds the
 * notification, makes sure the channel exists on Android 8.0 and later, then posts it. Every
 * message reuses the same notification ID, so a new message replaces the one still shown.
 */
package com.galvafen.melomania.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.galvafen.melomania.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class NotificationService : FirebaseMessagingService() {
    private fun buildNotification(title: String?, body: String?): Notification {
        // The channel ID must match the one created in createNotificationChannel; BigTextStyle
        // lets long bodies expand, and setAutoCancel(false) keeps the notification after a tap.
        return NotificationCompat.Builder(this.baseContext, "melomania_channel_01")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(false)
            .build()
    }
    private fun createNotificationChannel() {
        // Channels exist only from API 26; re-creating an existing channel ID does not fail, so
        // this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel =
                NotificationChannel("melomania_channel_01", "melomania", importance)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager =
                ContextCompat.getSystemService(
                    this.baseContext,
                    NotificationManager::class.java
                )
            notificationManager!!.createNotificationChannel(mChannel)
        }
    }
    private fun showNotification(title: String?, body: String?) {
        val notification = buildNotification(title, body)
        createNotificationChannel()
        val notificationManager = NotificationManagerCompat.from(this.baseContext)
        notificationManager.notify(notificationId, notification)
    }
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // A message with no notification payload passes null title and body, and a notification is
        // still posted.
        showNotification(remoteMessage.notification?.title, remoteMessage.notification?.body)
    }
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        Log.i("MyFirebaseService", "token $s")
    }
    companion object {
        const val notificationId = 66
    }
}
