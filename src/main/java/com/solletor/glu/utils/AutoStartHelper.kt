/*
 * Builds and starts an intent that opens a vendor-specific system settings screen for this app.
 * buildAutoStartIntent picks a hard-coded activity component, first by manufacturer name and then
 * by the RomUtils brand checks. When nothing matches, it uses this app's system details page.
 * openAutoStartSettings starts that intent and, if starting it throws, opens the details page
 * directly.
 */
package com.solletor.glu.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.util.Locale

/**
 * 自启动设置方法
 */
fun Context.buildAutoStartIntent(): Intent {
    val manufacturer = Build.MANUFACTURER
    val intent = Intent()
    // NEW_TASK is needed because the receiver may be any Context, not only an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    var cn: ComponentName? = null
    // Build.MANUFACTURER is lowercased with Locale.ROOT, so "Samsung" and "SAMSUNG" both match;
    // the Build.BRAND checks in RomUtils run only when no manufacturer case matches.
    when (manufacturer.lowercase(Locale.ROOT)) {
        "samsung" -> cn = ComponentName(
            "com.samsung.android.sm",
            "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"
        )

        "oneplus" -> cn = ComponentName(
            "com.oneplus.security",
            "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"
        )

        "letv" -> {
            intent.action = "com.letv.android.permissionautoboot"
            cn = null
        }

        "360",
        "yulong",
            -> cn = ComponentName(
            "com.yulong.android.coolsafe",
            "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity"
        )

        // 其余机型按品牌判断
        else -> when {
            // The first true check wins; a brand matching none of them leaves cn null.
            RomUtils.isHuaweiOrHonor -> cn = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"
            )

            RomUtils.isXiaomiOrRedmi -> cn = ComponentName(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
            )

            RomUtils.isVivo -> cn = ComponentName(
                "com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
            )

            RomUtils.isOppoOrRealme -> cn = ComponentName(
                "com.coloros.oppoguardelf",
                "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"
            )

            RomUtils.isMeizu -> cn = ComponentName(
                "com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"
            )
        }
    }
    // With no component, the intent resolves by action and a package URI naming this app.
    if (cn == null) {
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
    }
    intent.component = cn
    return intent
}

fun Context.openAutoStartSettings() {
    // A listed component missing on the device is logged, and this app's details page opens
    // instead.
    try {
        startActivity(buildAutoStartIntent())
    } catch (e: Throwable) {
        e.printStackTrace()
        // This fallback start is outside the try, so a failure here reaches the caller.
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
