/*
 * Wraps a Flutter string channel named "Media" that carries button events to Dart. init must run
 * before send, or the uninitialized lateinit channel throws.
 */
package com.brisalio.jd

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StringCodec

object MediaEvent {

    private lateinit var channel: BasicMessageChannel<String?>

    fun init(flutterEngine: FlutterEngine) {
        // Set up the message channel
        channel = BasicMessageChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "Media",
            StringCodec.INSTANCE
        )
    }

    fun send(message: String){
        channel.send(message)
    }
}
