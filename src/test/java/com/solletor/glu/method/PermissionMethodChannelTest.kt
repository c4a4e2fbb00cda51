package com.solletor.glu.method

import android.net.wifi.WifiManager
import android.os.PowerManager
import android.provider.Settings
import com.solletor.glu.AppHarness.call
import com.solletor.glu.AppHarness.launch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class PermissionMethodChannelTest {
    @Test
    fun batteryRequestAndLocks() {
        val a = launch()
        val power = shadowOf(a.getSystemService(PowerManager::class.java))
        power.setIgnoringBatteryOptimizations(a.packageName, true)
        call(a, "glu_permission", "requestBatteryIRPermission")
        assertNull(shadowOf(a).nextStartedActivity)
        power.setIgnoringBatteryOptimizations(a.packageName, false)
        call(a, "glu_permission", "requestBatteryIRPermission")
        val asked = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.action)
        assertEquals("package:" + a.packageName, asked.dataString)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertTrue(shadowOf(a.applicationContext.getSystemService(WifiManager::class.java)).activeLockCount > 0)
    }

    @Test
    fun autostartPageByMaker() {
        val a = launch()
        ShadowBuild.setManufacturer("acme")
        call(a, "glu_permission", "startAutostartSetting")
        val details = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:" + a.packageName, details.dataString)
        ShadowBuild.setManufacturer("samsung")
        call(a, "glu_permission", "startAutostartSetting")
        assertEquals("com.samsung.android.sm", shadowOf(a).nextStartedActivity.component?.packageName)
    }
}
