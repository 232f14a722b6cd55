package com.brisalio.jd

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaButtonReceiverTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun press(keyCode: Int, action: Int = KeyEvent.ACTION_UP) {
        context.sendOrderedBroadcast(
            Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, keyCode)),
            null
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mediaKeysSendTheirMessagesAndStopTheBroadcast() {
        val messages = launchAppAndListen()
        val reachedLowerPriority = mutableListOf<Int>()
        val lowerPriority = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                reachedLowerPriority += intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)!!.action
            }
        }
        context.registerReceiver(
            lowerPriority,
            IntentFilter(Intent.ACTION_MEDIA_BUTTON).apply { priority = -1 },
            Context.RECEIVER_EXPORTED
        )

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN)
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        press(KeyEvent.KEYCODE_MEDIA_PLAY)
        press(KeyEvent.KEYCODE_MEDIA_PAUSE)
        press(KeyEvent.KEYCODE_MEDIA_NEXT)
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS)

        assertEquals(
            listOf("MediaPauseResume", "MediaPauseResume", "MediaPauseResume", "MediaForward", "MediaBack"),
            messages
        )
        // Only the key-down, which is not handled, goes on past the app's receiver.
        assertEquals(listOf(KeyEvent.ACTION_DOWN), reachedLowerPriority)
    }

    @Test
    fun headsetHookClicksWithinASecondAreCountedOnce() {
        val messages = launchAppAndListen()
        val expected = mutableListOf<String>()

        for ((clicks, message) in listOf(1 to "MediaPauseResume", 2 to "MediaForward", 3 to "MediaBack")) {
            repeat(clicks) { press(KeyEvent.KEYCODE_HEADSETHOOK) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
            assertEquals(expected, messages)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            expected += message
            assertEquals(expected, messages)
        }
    }
}
