/*
 * Foreground service that hands each binding client a VoiceRecognizer as its binder. When created,
 * it posts an ongoing, silent notification that opens MainActivity when tapped. It keeps no
 * reference to the recognizers it returns.
 */
package com.garrodex.xq.voicehelper.asr

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.garrodex.xq.pusher2.MainActivity
import recognition.VoiceRecognizer

class AudioService : Service() {

    /**
     * The VoiceRecognizer itself is the binder. Android normally calls onBind once per distinct
     * intent and gives later clients the same binder.
     */
    override fun onBind(intent: Intent?): IBinder {
        return VoiceRecognizer(this)
    }

    override fun onCreate() {
        super.onCreate()

        // The notification is posted as soon as the service is created, before any client binds.
        startForegroundNotification()
    }

    fun startForegroundNotification() {
        val notificationIntent = Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // target. FLAG_IMMUTABLE is required from API 31 on.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        var notification: Notification? = null
        // Channels exist only from API 26; re-creating an existing channel id leaves its settings
        // as they were. The null sound keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("voice_service_id", "voice_service_name", NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)
            manager.createNotificationChannel(channel)

            notification = Notification.Builder(this)
                .setChannelId("voice_service_id")
                .setContentTitle("实时语音识别")
                .setContentText("运行中")
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(applicationInfo.icon)
                .build()
        } else {
            // Before API 26 there is no channel, so the priority sets how prominently it is shown.
            notification = NotificationCompat.Builder(this)
                .setContentTitle("实时语音识别")
                .setContentText("运行中")
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(applicationInfo.icon)
                .build()
        }
        // SystemAudioService posts with this same notification id.
        startForeground(10201, notification)
    }
}
