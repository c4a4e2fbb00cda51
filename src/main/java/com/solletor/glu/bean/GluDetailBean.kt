/*
 * Holds one glu reading, serializable through kotlinx, fastjson2 and Java, and sorted by
 * meterTime.
 */
package com.solletor.glu.bean

import com.alibaba.fastjson2.annotation.JSONCreator
import kotlinx.serialization.Serializable

@Serializable
data class GluDetailBean @JSONCreator constructor(
    val meterTime:Long?,
    val glu:Float?=0f,
    val slope:Double?=0.0,
    val createTime:Long?,
    val measureValue:Float?=0f
):java.io.Serializable,Comparable<GluDetailBean>
{
    /**
     * Ascending by meterTime: 5 against null compares 5 to 0, giving a positive result.
     */
    override fun compareTo(other: GluDetailBean): Int {
        // A null meterTime counts as 0 on either side.
        return if (this.meterTime == other.meterTime) 0 else (this.meterTime
            ?: 0L).compareTo(
            other.meterTime ?: 0L
        )
    }

}
