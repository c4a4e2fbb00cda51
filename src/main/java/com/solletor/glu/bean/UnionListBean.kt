/*
 * Serializable holder for a nullable list of GluDetailBean entries, readable by fastjson2 and
 * kotlinx.
 */
package com.solletor.glu.bean

import com.alibaba.fastjson2.annotation.JSONCreator
import java.io.Serializable

@kotlinx.serialization.Serializable
data class UnionListBean @JSONCreator constructor(
    val threeHourList: List<GluDetailBean>?
): Serializable
