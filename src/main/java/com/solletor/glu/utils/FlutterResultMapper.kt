package com.solletor.glu.utils

import android.util.Log
import com.alibaba.fastjson2.JSON

object FlutterResultMapper {

    /**
     * 构建返回给 Flutter 的数据
     * @param data 返回数据
     */
    fun buildResultMap(code: Int, data: Any, message: String = ""): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["code"] = code
        map["message"] = message
        map["data"] = data
        // Every result, including the full data payload, is serialized and logged at error level.
        Log.e("=====", "返回flutter数据 = ${JSON.toJSONString(map)}")
        return map
    }
}
