/*
 * Response payload read by both fastjson2 and kotlinx.serialization, in which every field is
 * optional and has a default.
 */
package com.solletor.glu.bean

import com.alibaba.fastjson2.annotation.JSONCreator
import java.io.Serializable

@kotlinx.serialization.Serializable
data class GluBeanData @JSONCreator constructor(
    val latestGluManual: LatestGluNfc? = null,
    val latestGluNfc: LatestGluNfc? = null,
    val dataJson: LatestGluNfc? = null,
    val gluList: List<LatestGluList>? = null,
    val isTrend: Boolean? = false
) : Serializable
