/*
 * Keeps a foreground media-player notification with pause/resume, back, forward and close buttons,
 * and turns taps on those buttons into MediaEvent messages. onStartCommand builds the notification
 * through showNotificationMessage, which stores remoteViews and notification. Until both exist,
 * updateState and updateText return early; after that they edit remoteViews and re-post under the
 * same id. Each button's PendingIntent broadcasts ACTION_BUTTON with the button's view id in the
 * "id" extra. ButtonBroadcastReceiver, registered in onCreate and unregistered in onDestroy, maps
 * that id to an event name. A client that binds gets the service instance through LocalBinder to
 * call the update methods.
 */
package com.brisalio.jd

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView

import androidx.core.app.NotificationCompat

class AudioService : Service() {
    companion object {
        // The last state given to updateState. Headset disconnections pause only while it is true.
        var isPlaying = false
    }

    private val tag = "123"
    /**
     * The same string is both the receiver's filter action and every button Intent's action, so
     * the two always match.
     */
    private val ACTION_BUTTON = "NotificationEvent"
    /**
     * Used for posting and replacing this notification. It differs from DownloadService's id, so
     * both notifications can be shown at once.
     */
    private val notificationId = 99
    private lateinit var remoteViews: RemoteViews
    private lateinit var notification: Notification
    private lateinit var buttonReceiver: ButtonBroadcastReceiver

    override fun onCreate() {
        super.onCreate()
        Log.d(tag, "AudioService onCreate() executed")
        buttonReceiver = ButtonBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_BUTTON)
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out. The button intents still arrive
        // because each one sets this app's package.
        registerReceiver(
            buttonReceiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(tag, "onStartCommand() executed")
        // A null intent skips building, so no notification is shown and the update methods stay
        // no-ops.
        intent?.apply {
            val notify =
                showNotificationMessage(
                    getStringExtra("title"),
                    getStringExtra("text")
                )
            // On Android O and later, showNotificationMessage has already called startForeground.
            // This second call uses the same id, so it replaces the notification rather than
            // adding one.
            startForeground(notificationId, notify)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(buttonReceiver)
        // Passing true also removes the notification when leaving the foreground state.
        stopForeground(true)
        super.onDestroy()
        Log.d(tag, "onDestroy() executed")
    }


    override fun onBind(intent: Intent?): IBinder? {
        return LocalBinder()
    }

    inner class LocalBinder : Binder() {
        fun getService(): AudioService {
            return this@AudioService
        }
    }

    /**
     * Records the state, but changes nothing shown until onStartCommand has built the notification.
     * It re-posts under notificationId so the shown notification is replaced rather than a second
     * one being added.
     */
    fun updateState(playing: Boolean) {
        isPlaying = playing
        if (::remoteViews.isInitialized.not()) return
        if (::notification.isInitialized.not()) return
        remoteViews.setImageViewResource(
            R.id.btnNotificationPause,
            if (playing) R.drawable.media_pause else R.drawable.media_play
        )
        startForeground(notificationId, notification)
    }

    /**
     * Uses the same guards as updateState: a call made before onStartCommand has built the
     * notification is dropped, not queued.
     */
    fun updateText(title: String, text: String) {
        if (::remoteViews.isInitialized.not()) return
        if (::notification.isInitialized.not()) return
        remoteViews.setTextViewText(R.id.title, title)
        remoteViews.setTextViewText(R.id.text, text)
        startForeground(notificationId, notification)
    }

    private fun showNotificationMessage(title: String?, text: String?): Notification {
        // FLAG_IMMUTABLE is added from Android S on, where a PendingIntent must state its
        // mutability. None of these intents needs filling in by the receiver.
        val pendingIntentFlag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        remoteViews =
            RemoteViews(packageName, R.layout.notification_player)
        remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher)
        remoteViews.setTextViewText(R.id.title, title)
        remoteViews.setTextViewText(R.id.text, text)

        // Each button gets its own broadcast carrying its view id in "id", and that view id is
        // also the request code. PendingIntents whose intents differ only in extras count as the
        // same one, so without distinct codes FLAG_UPDATE_CURRENT would overwrite every earlier
        // button's id with the last one.
        var mIntent = Intent(ACTION_BUTTON)
        // Naming the package makes the broadcast reach the non-exported receiver.
        mIntent.setPackage(packageName)
        mIntent.putExtra("id", R.id.btnNotificationPause)
        val pauseIntent = PendingIntent.getBroadcast(
            this,
            R.id.btnNotificationPause,
            mIntent,
            pendingIntentFlag
        )
        remoteViews.setOnClickPendingIntent(R.id.btnNotificationPause, pauseIntent)


        mIntent = Intent(ACTION_BUTTON)
        mIntent.setPackage(packageName)
        mIntent.putExtra("id", R.id.btnNotificationClose)
        val closeIntent = PendingIntent.getBroadcast(
            this,
            R.id.btnNotificationClose,
            mIntent,
            pendingIntentFlag
        )
        remoteViews.setOnClickPendingIntent(R.id.btnNotificationClose, closeIntent)

        mIntent = Intent(ACTION_BUTTON)
        mIntent.setPackage(packageName)
        mIntent.putExtra("id", R.id.btnMediaBack)
        val backIntent = PendingIntent.getBroadcast(
            this,
            R.id.btnMediaBack,
            mIntent,
            pendingIntentFlag
        )
        remoteViews.setOnClickPendingIntent(R.id.btnMediaBack, backIntent)

        mIntent = Intent(ACTION_BUTTON)
        mIntent.setPackage(packageName)
        mIntent.putExtra("id", R.id.btnMediaForward)
        val forwardIntent = PendingIntent.getBroadcast(
            this,
            R.id.btnMediaForward,
            mIntent,
            pendingIntentFlag
        )
        remoteViews.setOnClickPendingIntent(R.id.btnMediaForward, forwardIntent)

        try {
            // The layout is inflated locally only to read the title and text colours. Play, back
            // and forward are tinted like the title, and close like the text. If inflation or the
            // casts fail, the error is logged and the buttons keep their layout colours.
            val inflater = LayoutInflater.from(this)
            val layout = inflater.inflate(remoteViews.layoutId, null, false)
            val titleTextColor = (layout.findViewById<View>(R.id.title) as TextView).currentTextColor
            val messageTextColor = (layout.findViewById<View>(R.id.text) as TextView).currentTextColor
            remoteViews.setInt(R.id.btnNotificationPause, "setColorFilter", titleTextColor)
            remoteViews.setInt(R.id.btnMediaBack, "setColorFilter", titleTextColor)
            remoteViews.setInt(R.id.btnMediaForward, "setColorFilter", titleTextColor)
            remoteViews.setInt(R.id.btnNotificationClose, "setColorFilter", messageTextColor)
        } catch (ex: Exception) {
            Log.e(tag, ex.stackTraceToString())
        }

        // Tapping the notification body opens MainActivity.
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            pendingIntentFlag
        )

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // LOW importance posts without sound. Creating the channel on every start with the
            // same id does not add a second channel.
            val notificationChannel =
                NotificationChannel("playChannel", "播放面板", NotificationManager.IMPORTANCE_LOW)
            notificationChannel.description = "提供播放信息及相关控制，确保后台正常播放。"
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val builder =
            NotificationCompat.Builder(this, "playChannel")
        builder.setContentIntent(contentIntent)
            .setSmallIcon(R.drawable.notification)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setWhen(System.currentTimeMillis())
        // Android N and later take the layout through setCustomContentView; older versions set it
        // as the whole content view.
        notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(remoteViews).build()
        } else {
            builder.setContent(remoteViews).build()
        }
        // The assignment replaces the flags the builder set, leaving only FLAG_NO_CLEAR, which
        // keeps a clear-all action from removing the notification.
        notification.flags = Notification.FLAG_NO_CLEAR

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, notification)
        } else {
            // Before O the notification is only posted here; the startForeground call in
            // onStartCommand then makes the service foreground.
            notificationManager.notify(notificationId, notification)
        }

        return notification
    }

    /**
     * 广播接收器，控制播放
     */
    private inner class ButtonBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != ACTION_BUTTON) return
            // A missing id yields 0, which matches no branch, so that broadcast is ignored.
            val buttonId = intent.getIntExtra("id", 0)
            when (buttonId) {
                R.id.btnNotificationClose -> {
                    MediaEvent.send("MediaStop")
                }
                R.id.btnNotificationPause -> {
                    MediaEvent.send("MediaPauseResume")
                }
                R.id.btnMediaForward -> {
                    MediaEvent.send("MediaForward")
                }
                R.id.btnMediaBack -> {
                    MediaEvent.send("MediaBack")
                }
            }
        }
    }
}
