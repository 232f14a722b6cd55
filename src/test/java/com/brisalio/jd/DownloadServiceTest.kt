package com.brisalio.jd

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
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
class DownloadServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val intent = Intent(context, DownloadService::class.java)
        .putExtra("title", "Song").putExtra("text", "Downloading")
    private val controller = Robolectric.buildService(DownloadService::class.java, intent)

    /** Notification 88's content view, applied as the system shows it. */
    private fun shown(): View =
        notifications.getNotification(88).contentView.apply(context, FrameLayout(context))

    @Test
    fun startShowsProgressThatUpdatesUntilDestroyed() {
        controller.create().startCommand(0, 1)
        val service = (controller.get().onBind(intent) as DownloadService.LocalBinder).getService()

        assertEquals(88, shadowOf(service).lastForegroundNotificationId)
        assertEquals("downloadChannel", notifications.getNotification(88).channelId)
        var view = shown()
        assertEquals(
            R.mipmap.ic_launcher,
            shadowOf(view.requireViewById<ImageView>(R.id.image).drawable).createdFromResId
        )
        assertEquals("Song", view.requireViewById<TextView>(R.id.title).text)
        assertEquals("Downloading", view.requireViewById<TextView>(R.id.text).text)
        assertEquals(100, view.requireViewById<ProgressBar>(R.id.progressBar).max)
        assertEquals(0, view.requireViewById<ProgressBar>(R.id.progressBar).progress)

        service.updateProgress(200, 50)
        service.updateText("Next song", "Almost done")
        view = shown()
        assertEquals(200, view.requireViewById<ProgressBar>(R.id.progressBar).max)
        assertEquals(50, view.requireViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals("Next song", view.requireViewById<TextView>(R.id.title).text)
        assertEquals("Almost done", view.requireViewById<TextView>(R.id.text).text)

        controller.destroy()
        assertNull(notifications.getNotification(88))
    }

    @Test
    fun updatesAfterARestartWithoutIntentDoNothing() {
        val service = controller.create().get()
        service.onStartCommand(null, 0, 1)

        service.updateProgress(200, 50)
        service.updateText("Song", "Downloading")

        assertTrue(notifications.allNotifications.isEmpty())
    }
}
