/*
 * Robolectric tests for the glu_permission method channel, each calling it through AppHarness.call
 * on a running MainActivity. The first test checks that asking to ignore battery optimizations
 * opens the system request only when the package is not yet exempt. It also checks that the wake
 * lock and Wi-Fi lock held while the activity lives are released when it is destroyed. The second
 * test checks that the autostart request picks its settings page from the Build manufacturer.
 */
package com.solletor.glu.method

import android.net.wifi.WifiManager
import android.os.PowerManager
import android.provider.Settings
import com.solletor.glu.AppHarness.call
import com.solletor.glu.AppHarness.launch
import com.solletor.glu.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class PermissionMethodChannelTest {
    @Test
    fun batteryRequestAndLocks() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = activity.get()
        val power = shadowOf(a.getSystemService(PowerManager::class.java))
        power.setIgnoringBatteryOptimizations(a.packageName, true)
        // The package is already exempt, so the call is expected to start nothing.
        call(a, "glu_permission", "requestBatteryIRPermission")
        assertNull(shadowOf(a).nextStartedActivity)
        power.setIgnoringBatteryOptimizations(a.packageName, false)
        // Once the exemption is withdrawn, the call returns true and asks the system on behalf of
        // this package only.
        assertEquals(true, call(a, "glu_permission", "requestBatteryIRPermission").value)
        val asked = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.action)
        assertEquals("package:" + a.packageName, asked.dataString)
        val wifi = shadowOf(a.applicationContext.getSystemService(WifiManager::class.java))
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals(1, wifi.activeLockCount)
        // both locks go with the activity
        activity.destroy()
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals(0, wifi.activeLockCount)
    }

    @Test
    fun autostartPageByMaker() {
        val a = launch()
        // A maker with no page of its own falls back to the app's details page in system settings.
        ShadowBuild.setManufacturer("acme")
        assertEquals(true, call(a, "glu_permission", "startAutostartSetting").value)
        val details = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:" + a.packageName, details.dataString)
        // nextStartedActivity hands back each started intent once, so the check below sees only
        // the Samsung call's intent.
        ShadowBuild.setManufacturer("samsung")
        call(a, "glu_permission", "startAutostartSetting")
        assertEquals("com.samsung.android.sm", shadowOf(a).nextStartedActivity.component?.packageName)
    }
}
