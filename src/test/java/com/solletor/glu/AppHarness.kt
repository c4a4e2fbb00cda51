/*
 * Test helper shared by the channel tests and the script runner. launch builds MainActivity
 * through Robolectric's full lifecycle. call hands one method call to a named channel, runs the
 * main looper, and only then returns what the handler answered.
 */
package com.solletor.glu

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android does and plays the Dart side's calls on its channels. */
object AppHarness {
    class Reply : MethodChannel.Result {
        var replied = false
        var value: Any? = null
        var error: String? = null
        var notImplemented = false
        override fun success(result: Any?) { replied = true; value = result }
        /**
         * Only the error code is kept; the message and details are dropped.
         */
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replied = true; error = errorCode }
        override fun notImplemented() { replied = true; notImplemented = true }
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun call(activity: MainActivity, channel: String, method: String, args: Any? = null): Reply {
        val reply = Reply()
        // check throws when deliver reports that the message was not taken.
        check(activity.flutterEngine.dartExecutor.deliver("com.tuscloud.plugins/$channel", MethodCall(method, args), reply))
        idle()
        return reply
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The map that FlutterResultMapper builds: code, message, data. */
    @Suppress("UNCHECKED_CAST")
    val Reply.map get() = value as Map<String, Any?>
}
