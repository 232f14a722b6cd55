package com.brisalio.jd

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val intent = Intent(context, AudioService::class.java)
        .putExtra("title", "Song").putExtra("text", "Singer")
    private val controller = Robolectric.buildService(AudioService::class.java, intent)

    /** Starts the service and binds to it as a caller does. */
    private fun start(): AudioService {
        controller.create().startCommand(0, 1)
        return (controller.get().onBind(intent) as AudioService.LocalBinder).getService()
    }

    /** Notification 99's content view, applied as the system shows it. */
    private fun shown(): View =
        notifications.getNotification(99).contentView.apply(context, FrameLayout(context))

    private fun imageOf(view: View, id: Int) =
        shadowOf(view.requireViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun startShowsThePlayerNotificationUntilDestroyed() {
        val service = start()

        val notification = notifications.getNotification(99)
        assertEquals(99, shadowOf(service).lastForegroundNotificationId)
        assertEquals("playChannel", notification.channelId)
        assertEquals(
            MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component?.className
        )
        val view = shown()
        assertEquals(R.mipmap.ic_launcher, imageOf(view, R.id.image))
        assertEquals("Song", view.requireViewById<TextView>(R.id.title).text)
        assertEquals("Singer", view.requireViewById<TextView>(R.id.text).text)
        for (button in listOf(
            R.id.btnNotificationPause, R.id.btnNotificationClose, R.id.btnMediaBack, R.id.btnMediaForward
        )) {
            assertEquals(View.VISIBLE, view.requireViewById<View>(button).visibility)
        }

        controller.destroy()
        assertNull(notifications.getNotification(99))
    }

    @Test
    fun updatesChangeTheShownNotification() {
        val service = start()

        service.updateState(false)
        assertEquals(R.drawable.media_play, imageOf(shown(), R.id.btnNotificationPause))
        service.updateState(true)
        assertEquals(R.drawable.media_pause, imageOf(shown(), R.id.btnNotificationPause))
        service.updateText("Next song", "Other singer")
        assertEquals("Next song", shown().requireViewById<TextView>(R.id.title).text)
        assertEquals("Other singer", shown().requireViewById<TextView>(R.id.text).text)
    }

    @Test
    fun updatesAfterARestartWithoutIntentDoNothing() {
        val service = controller.create().get()
        service.onStartCommand(null, 0, 1)

        service.updateState(true)
        service.updateText("Song", "Singer")

        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun pressingTheButtonsSendsTheirMessages() {
        val messages = launchAppAndListen()
        start()
        val view = shown()

        for (button in listOf(
            R.id.btnNotificationPause, R.id.btnNotificationClose, R.id.btnMediaForward, R.id.btnMediaBack
        )) {
            view.requireViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        context.sendBroadcast(Intent("NotificationEvent").setPackage(context.packageName))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("MediaPauseResume", "MediaStop", "MediaForward", "MediaBack"), messages)
    }
}
