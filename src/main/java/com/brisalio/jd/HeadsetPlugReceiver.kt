package com.brisalio.jd

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

class HeadsetPlugReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Handles both Bluetooth headset and wired headset changes. Either kind of disconnection
        // while playing sends the same pause/resume toggle as the notification button.
        when (intent.action) {
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Reads the adapter-wide headset profile state, so the toggle is sent only
                    // when no headset device remains connected.
                    val connectionState = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(
                        BluetoothProfile.HEADSET
                    )
                    if (connectionState == BluetoothAdapter.STATE_DISCONNECTED && AudioService.isPlaying) {
                        MediaEvent.send("MediaPauseResume")
                    }
                }
            }

            Intent.ACTION_HEADSET_PLUG -> {
                // The sticky state that a receiver gets when it is registered is no change.
                if (intent.hasExtra("state") && !isInitialStickyBroadcast) {
                    // A "state" of 0 means the wired headset was unplugged. A state of 1 (plugged
                    // in) triggers nothing.
                    if (intent.getIntExtra("state", 0) == 0 && AudioService.isPlaying) {
                        MediaEvent.send("MediaPauseResume")
                    }
                }
            }
        }
    }
}
