/*
 * Launches the app and checks that each of its four channels has a handler that answers an unknown
 * method with notImplemented.
 */
package com.solletor.glu

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launchRegistersTheFourChannels() {
        val activity = AppHarness.launch()
        for (channel in listOf("bgm", "cgm", "native", "glu_permission")) {
            assertTrue(channel, AppHarness.call(activity, channel, "no_such_method").notImplemented)
        }
    }
}
