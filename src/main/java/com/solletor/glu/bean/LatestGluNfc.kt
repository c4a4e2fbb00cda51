/*
 * Carries one glucose reading, which both kotlinx.serialization and fastjson2 can build.
 */
package com.solletor.glu.bean

import com.alibaba.fastjson2.annotation.JSONCreator
import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

/**
 * Only createTime, deviceId, glu and userId lack defaults, so callers must pass them.
 */
@Serializable
data class LatestGluNfc @JSONCreator constructor(
    val comparison: Double? = 0.0,
    val createTime: Long?,
    val dataSrc: Int? = 0,
    val deviceId: String?,
    val glu: Double?,
    val id: String? = "",
    val measureValue: Double? = 0.0,
    val slope: Double? = 0.0,
    val userId: String?
): JavaSerializable
