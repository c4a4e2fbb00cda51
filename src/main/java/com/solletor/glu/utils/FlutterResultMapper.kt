package com.solletor.glu.utils

import android.util.Log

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
        // Only the code and message are logged: the data may hold the user's readings.
        Log.e("=====", "返回flutter数据 code = $code message = $message")
        return map
    }
}
