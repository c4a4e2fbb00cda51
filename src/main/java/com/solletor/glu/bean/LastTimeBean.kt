/*
 * Holds a single lastTime value, defaulting to 0 when omitted.
 */
package com.solletor.glu.bean

import kotlinx.serialization.Serializable

@Serializable
data class LastTimeBean(
    val lastTime:Long?=0
):java.io.Serializable
