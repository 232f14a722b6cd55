/*
 * Keeps a foreground download-progress notification with a title, text and progress bar, and opens
 * MainActivity when the notification is tapped. onStartCommand builds it through
 * showNotificationMessage, which stores remoteViews and notification. Until both exist,
 * updateProgress and updateText do nothing; after that they edit remoteViews and re-post under
 * notificationId. A client that binds gets the service instance through LocalBinder to call those
 * update methods.
 */
package com.brisalio.jd

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

class DownloadService : Service() {
    private val tag = "123"
    /**
     * Kept apart from AudioService's id so the player and download notifications can be shown at
     * the same time.
     */
    private val notificationId = 88
    private lateinit var remoteViews: RemoteViews
    private lateinit var notification: Notification

    override fun onCreate() {
        super.onCreate()
        Log.d(tag, "DownloadService onCreate() executed")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(tag, "onStartCommand() executed")
        // A null intent skips building, so no notification is shown and the update methods remain
        // no-ops.
        intent?.apply {
            val notify =
                showNotificationMessage(
                    getStringExtra("title"),
                    getStringExtra("text")
                )
            // Repeats the startForeground that showNotificationMessage makes on O and later.
            // Because the id is the same, it replaces the shown notification.
            startForeground(notificationId, notify)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true)
        super.onDestroy()
        Log.d(tag, "onDestroy() executed")
    }


    override fun onBind(intent: Intent?): IBinder? {
        return LocalBinder()
    }

    inner class LocalBinder : Binder() {
        fun getService(): DownloadService {
            return this@DownloadService
        }
    }

    /**
     * total is the bar's maximum and current its position, drawn as a determinate bar. For
     * example, total 200 and current 50 fill a quarter of the bar. Calls made before the
     * notification exists are dropped.
     */
    fun updateProgress(total: Int, current: Int) {
        if (::remoteViews.isInitialized.not()) return
        if (::notification.isInitialized.not()) return
        remoteViews.setProgressBar(R.id.progressBar, total, current, false)
        startForeground(notificationId, notification)
    }

    /**
     * Guarded like updateProgress, so a call made before onStartCommand has run changes nothing.
     */
    fun updateText(title: String, text: String) {
        if (::remoteViews.isInitialized.not()) return
        if (::notification.isInitialized.not()) return
        remoteViews.setTextViewText(R.id.title, title)
        remoteViews.setTextViewText(R.id.text, text)
        startForeground(notificationId, notification)
    }

    private fun showNotificationMessage(title: String?, text: String?): Notification {
        // FLAG_IMMUTABLE is added from Android S on, where mutability must be stated. The content
        // intent never needs filling in.
        val pendingIntentFlag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        remoteViews = RemoteViews(packageName, R.layout.notification_download)
        remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher)
        remoteViews.setTextViewText(R.id.title, title)
        remoteViews.setTextViewText(R.id.text, text)
        // Starts as an empty bar out of 100 until updateProgress sets real values.
        remoteViews.setProgressBar(R.id.progressBar, 100, 0, false)


        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            pendingIntentFlag
        )

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses a channel id separate from the player's channel, with LOW importance so
            // progress updates post without sound. Recreating it on each start does not add a
            // second channel.
            val notificationChannel = NotificationChannel(
                "downloadChannel",
                "下载进度",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.description = "展示下载进度，确保后台正常播放。"
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val builder =
            NotificationCompat.Builder(this, "downloadChannel")
        builder.setContentIntent(contentIntent)
            .setSmallIcon(R.drawable.notification)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setWhen(System.currentTimeMillis())
        notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(remoteViews).build()
        } else {
            builder.setContent(remoteViews).build()
        }
        // The assignment replaces the builder's flags with FLAG_NO_CLEAR, so a clear-all action
        // leaves the notification in place.
        notification.flags = Notification.FLAG_NO_CLEAR
        // Before O the notification is only posted through notify; the startForeground call in
        // onStartCommand then makes the service foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, notification)
        } else {
            notificationManager.notify(notificationId, notification)
        }

        return notification
    }
}
