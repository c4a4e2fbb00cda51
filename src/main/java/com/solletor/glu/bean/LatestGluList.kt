/*
 * Carries one record: creation time, data source, device and user ids, and the glu, measure and
 * slope values, serializable by kotlinx.serialization and Java.
 */
package com.solletor.glu.bean

import com.alibaba.fastjson2.annotation.JSONCreator
import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

/**
 * fastjson2 builds instances through the annotated constructor; in Kotlin calls, dataSrc,
 * measureValue and slope default to zero, while the other fields must be given.
 */
@KSerializable
data class LatestGluList @JSONCreator constructor(
    val createTime: Long?,
    val dataSrc: Int? = 0,
    val deviceId: String?,
    val glu: Double?,
    val measureValue: Double? = 0.0,
    val slope: Double? = 0.0,
    val userId: String?
) : Serializable {
}
