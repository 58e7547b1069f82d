/*
 * Foreground service that records system audio through a MediaProjection for the shared
 * SpeechRecognizer. It cannot be bound; work starts from onStartCommand, whose extras must carry
 * the screen-capture consent result. The projection built from that result is stored on the
 * recognizer and then read back to register a stop callback. When the projection ends, that
 * callback stops recording and releases the recognizer. The notification uses the same channel and
 * id as AudioService.
 */
package com.garrodex.xq.voicehelper.asr

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.garrodex.xq.pusher2.MainActivity

class SystemAudioService : Service() {

    /**
     * Returning null means clients cannot bind; the service is driven only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        startForegroundNotification()
    }

    fun startForegroundNotification() {
        val notificationIntent = Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        var notification: Notification? = null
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
        startForeground(10201, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky service restarted by the system gets a null intent; with no consent result
        // nothing is captured.
        if (intent == null) {
            return START_STICKY
        }
        // Without extras there is no consent result, so no capture starts.
        val bundle = intent.extras ?: return START_STICKY
        val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The singleton carries the projection and recording state, which the stop callback below
        // reuses.
        val instance = SpeechRecognizer.getInstance()
        // "code" is the result code of the capture consent and "data" is its result intent.
        // The !! throws if "data" is absent.
        instance.setProjection(manager.getMediaProjection(
            bundle.getInt("code", -1),
            intent.getParcelableExtra<Intent>("data")!!
        ))
        // Reads back the projection that was just stored; the !! throws if it is null. The handler
        // binds the callback to this thread's looper.
        instance.getProjection()!!.registerCallback(object : MediaProjection.Callback() {
            // Runs when the projection ends, stopping capture and releasing the shared recognizer.
            override fun onStop() {
                instance.stopRecording()
                instance.release()
            }
        }, Handler(Looper.myLooper()!!))
        // The source type is set before recording starts.
        instance.setSourceType(1)
        instance.startRecording()
        // The base implementation returns START_STICKY, the same as the early returns above.
        return super.onStartCommand(intent, flags, startId)
    }
}
