/*
 * Adds the stored token to each outgoing request: it reads the token JSON from shared preferences,
 * parses it with Gson and sets its tokenId as a header.
 */
package com.solletor.glu.net.interceptor

import com.drake.net.interceptor.RequestInterceptor
import com.drake.net.request.BaseRequest
import com.google.gson.Gson
import com.solletor.glu.bean.TokenData
import com.solletor.glu.utils.SharedPrefsUtils

/**
 * 请求拦截器: sends the tokenId of the token JSON that "send_token" stored as the header `token`;
 * with no token stored it sets nothing.
 */
class TokenRequestInterceptor : RequestInterceptor {
    override fun interceptor(request: BaseRequest) {
        val tokenJson = SharedPrefsUtils.getValue("token_data", "")
        // Text of length 0 or 1, such as the empty default, counts as no token.
        if (tokenJson != null && tokenJson.toString().length > 1) {
            val token: TokenData? = Gson().fromJson(tokenJson.toString(), TokenData::class.java)
            request.setHeader("token", token!!.tokenId)
        }
    }
}
