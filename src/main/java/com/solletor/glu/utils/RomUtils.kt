/*
 * Classifies the device by Build.BRAND, lowercased with Locale.US and computed once on first
 * access. Each flag is a lazy exact-match test against one or two names, exposed through
 * @JvmStatic getters so Java can call them statically.
 */
package com.solletor.glu.utils

import android.os.Build
import java.util.Locale

object RomUtils {
    @JvmStatic
    val brand: String by lazy {
        Build.BRAND.lowercase(Locale.US)
    }

    /**
     * Only exact matches count: "huawei" or "honor" gives true, any other spelling gives false.
     */
    private val huaweiOrHonor: Boolean by lazy { listOf("huawei", "honor").contains(brand) }
    private val xiaomiOrRedmi: Boolean by lazy { listOf("xiaomi", "redmi").contains(brand) }
    private val oppoOrRealme: Boolean by lazy { listOf("oppo", "realme").contains(brand) }
    private val oneplus: Boolean by lazy { brand == "oneplus" }
    private val vivo: Boolean by lazy { brand == "vivo" }
    private val meizu: Boolean by lazy { brand == "meizu" }

    @JvmStatic
    val isHuaweiOrHonor: Boolean
        get() = huaweiOrHonor
    @JvmStatic
    val isXiaomiOrRedmi: Boolean
        get() = xiaomiOrRedmi
    @JvmStatic
    val isOppoOrRealme: Boolean
        get() = oppoOrRealme
    @JvmStatic
    val isVivo: Boolean
        get() = vivo
    @JvmStatic
    val isMeizu: Boolean
        get() = meizu

}
