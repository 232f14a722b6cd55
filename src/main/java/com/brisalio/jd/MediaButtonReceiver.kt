/*
 * Turns media-button broadcasts into string messages sent through MediaEvent, acting only on
 * key-up events. Play/pause and next/previous keys map directly. Headset-hook presses are counted
 * in shared static state, and one main-thread timer started by the first press sends a message
 * chosen by the count.
 */
package com.brisalio.jd

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

class MediaButtonReceiver : BroadcastReceiver() {

    /**
     * Kept in the companion, so the count is shared by every instance of the receiver.
     */
    companion object {
        // Track the number of clicks
        private var clickCount = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_MEDIA_BUTTON != intent.action) return
        val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) ?: return
        // Each physical press yields a down and an up event, so filtering to up counts it once.
        if (keyEvent.action != KeyEvent.ACTION_UP) return

        when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                MediaEvent.send("MediaPauseResume")
            }

            KeyEvent.KEYCODE_HEADSETHOOK -> {
                    clickCount++
                    // Dispatch the action for the number of clicks after a short delay, then reset the count
                    if (clickCount == 1) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            when (clickCount) {
                                1 -> MediaEvent.send("MediaPauseResume")
                                2 -> MediaEvent.send("MediaForward")
                                3 -> MediaEvent.send("MediaBack")
                            }
                            clickCount = 0
                        }, 1000) // 1 second delay
                    }
            }

            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                MediaEvent.send("MediaForward")
            }

            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                MediaEvent.send("MediaBack")
            }

            else -> return
        }
        // Keeps lower-priority receivers from also handling a key handled here.
        abortBroadcast()
    }
}
