package com.brisalio.jd

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HeadsetPlugReceiverTest {
    private val context = RuntimeEnvironment.getApplication()

    private val player = Robolectric.buildService(AudioService::class.java).create().get()

    /** Sent sticky, as Android sends the wired headset's state, so receivers registered later get it too. */
    private fun deliver(intent: Intent) {
        context.sendStickyBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unpluggingAWiredHeadsetPausesOnlyWhilePlaying() {
        val messages = launchAppAndListen()
        val unplugged = Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0)

        player.updateState(false)
        deliver(unplugged)
        assertEquals(emptyList<String>(), messages)

        player.updateState(true)
        deliver(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        assertEquals(emptyList<String>(), messages)
        deliver(unplugged)
        assertEquals(listOf("MediaPauseResume"), messages)

        // The unplugged state a receiver gets when it is registered is no unplugging.
        context.registerReceiver(HeadsetPlugReceiver(), IntentFilter(Intent.ACTION_HEADSET_PLUG))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("MediaPauseResume"), messages)
    }

    @Test
    fun losingTheLastBluetoothHeadsetPausesOnlyWhilePlayingAndWithPermission() {
        val messages = launchAppAndListen()
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        val app = shadowOf(context)
        val changed = Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")

        player.updateState(true)
        app.grantPermissions(Manifest.permission.BLUETOOTH)
        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED)
        deliver(changed)
        assertEquals(emptyList<String>(), messages)

        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED)
        deliver(changed)
        assertEquals(listOf("MediaPauseResume"), messages)

        player.updateState(false)
        deliver(changed)
        assertEquals(listOf("MediaPauseResume"), messages)

        player.updateState(true)
        app.denyPermissions(Manifest.permission.BLUETOOTH)
        deliver(changed)
        assertEquals(listOf("MediaPauseResume"), messages)
    }
}
