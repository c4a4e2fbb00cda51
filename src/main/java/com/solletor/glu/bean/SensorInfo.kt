/*
 * Holds sensor fields with no defaults, so every constructor argument is required.
 */
package com.solletor.glu.bean

import java.io.Serializable

data class SensorInfo(
    val activationTime: Long,
    val ageInMinutes: Int,
    val serialNumber: String,
    val serverTime: Long,
    val state: Int
):Serializable
