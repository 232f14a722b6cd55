package com.brisalio.jd

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchingTheAppBindsMediaEventsToTheMediaChannel() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        assertEquals(MainActivity::class.java.name, launch?.component?.className)

        val messages = launchAppAndListen()
        MediaEvent.send("MediaStop")

        assertEquals(listOf("MediaStop"), messages)
    }
}
