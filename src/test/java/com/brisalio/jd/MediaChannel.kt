package com.brisalio.jd

import io.flutter.plugin.common.StringCodec
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Launches the app from its launcher intent, as Android does, and returns the list that the
 * messages reaching Dart on the "Media" channel of its engine are added to.
 */
fun launchAppAndListen(): List<String?> {
    val context = RuntimeEnvironment.getApplication()
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    val messages = mutableListOf<String?>()
    activity.flutterEngine.dartExecutor.binaryMessenger.setMessageHandler("Media") {
        messages += StringCodec.INSTANCE.decodeMessage(it)
    }
    return messages
}
