package com.brisalio.jd

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HeadsetPlugReceiverTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun deliver(intent: Intent) {
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unpluggingAWiredHeadsetPauses() {
        val messages = launchAppAndListen()

        deliver(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        assertEquals(emptyList<String>(), messages)
        deliver(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        assertEquals(listOf("MediaPauseResume"), messages)
    }

    @Test
    fun losingTheLastBluetoothHeadsetPausesOnlyWithPermission() {
        val messages = launchAppAndListen()
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        val app = shadowOf(context)
        val changed = Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")

        app.grantPermissions(Manifest.permission.BLUETOOTH)
        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED)
        deliver(changed)
        assertEquals(emptyList<String>(), messages)

        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED)
        deliver(changed)
        assertEquals(listOf("MediaPauseResume"), messages)

        app.denyPermissions(Manifest.permission.BLUETOOTH)
        deliver(changed)
        assertEquals(listOf("MediaPauseResume"), messages)
    }
}
