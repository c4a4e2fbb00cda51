/*
 * Handles Dart calls on the glu_permission channel by calling activity methods: one runs
 * initNativeCode and the other opens the auto-start settings, while any other method name gets
 * notImplemented.
 */
package com.solletor.glu.method

import com.solletor.glu.MainActivity
import com.solletor.glu.utils.openAutoStartSettings
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PermissionMethodChannel (activity: MainActivity, flutterEngine: FlutterEngine) {

    init {
        MethodChannel(flutterEngine.dartExecutor, CHANNEL)
            .setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
                    handleCall(activity, call, result)
            }
    }

    private fun handleCall(
        activity: MainActivity,
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Each reply is true as soon as the activity call returns and carries no result from the
        // activity.
        when (call.method) {
            "requestBatteryIRPermission" -> {
                println("PermissionMethodChannel------------>>>>>$")
                activity.initNativeCode()
                result.success(true)
            }
            "startAutostartSetting" -> {
                activity.openAutoStartSettings()
                result.success(true)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    companion object {
        /**
         * Must match the channel name used on the Dart side.
         */
        private const val CHANNEL = "com.tuscloud.plugins/glu_permission"
    }
}
