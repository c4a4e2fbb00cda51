/*
 * Converts HTTP responses for the Net library by first trying the library's default conversion and
 * falling back to its own handling only when that throws ConvertException. For a 2xx status the
 * fallback reads the body as a JSON envelope. It compares the configured code field with the
 * success value and throws ResponseException carrying the message field on a mismatch. Otherwise
 * it decodes the "data" field with kotlinx.serialization into the request's KType, or decodes the
 * whole body when the envelope can't be read. A 4xx status becomes RequestParamsException and a
 * 5xx status becomes ServerResponseException.
 */
package com.solletor.glu.net.converter

import com.drake.net.NetConfig
import com.drake.net.convert.NetConverter
import com.drake.net.exception.ConvertException
import com.drake.net.exception.RequestParamsException
import com.drake.net.exception.ResponseException
import com.drake.net.exception.ServerResponseException
import com.drake.net.request.kType
import com.sensemed.glu.R

import java.lang.reflect.Type

import kotlin.reflect.KType

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Json响应体解析器
 */
class JsonResponseConverter(
    private val success: String = "200",
    private val code: String = "code",
    private val message: String = "errorMsg",
) : NetConverter {

    @OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
    override fun <R> onConvert(succeed: Type, response: Response): R? {
        try {
            // Only a ConvertException from the default converter reaches the status-code handling
            // below; any other exception propagates unchanged.
            return NetConverter.onConvert<R>(succeed, response)
        } catch (e: ConvertException) {
            val code = response.code
            when {
                // 根据自己的业务逻辑解析响应体并判断业务逻辑是否正确, 如果不正确则抛出异常
                code in 200..299 -> {
                    // The body can be read only once, and a missing body yields a null result.
                    val bodyString = response.body?.string() ?: return null
                    val type = response.request.kType ?: throw ConvertException(
                        response,
                        "Request does not contain KType"
                    )
                    try {
                        val json = JSONObject(bodyString)
                        // The local `code` shadows the property, so `this.code` is needed to name
                        // the JSON key; a missing key throws JSONException and sends the whole
                        // body to the fallback decode.
                        val code = json.getString(this.code)
                        if (code != success) {
                            // ResponseException is not a JSONException, so it escapes the catch
                            // below, with the business code kept in `tag`.
                            throw ResponseException(
                                response,
                                json.optString(
                                    message,
                                    NetConfig.app.getString(R.string.no_error_message)
                                ),
                                tag = code,
                            )
                        }
                        // For {"code":"200","data":{...}} the inner object's text is decoded into
                        // the requested type.
                        val dataString = json.getString("data")
                        return dataString.decode(type)
                    } catch (e: JSONException) {
                        // A body that is not an object with these keys, such as a bare array, is
                        // decoded as a whole.
                        return bodyString.decode(type)
                    }
                }

                code in 400..499 -> {
                    throw RequestParamsException(response, code.toString())
                }

                code >= 500 -> {
                    throw ServerResponseException(response, code.toString())
                }

                else -> {
                    throw ConvertException(response)
                }
            }
        }
    }

    @OptIn(ExperimentalSerializationApi::class)
    fun <R> String.decode(succeed: KType): R? {
        // The serializer is looked up from the runtime KType, and the unchecked cast relies on
        // that type matching R.
        return json.decodeFromString(Json.serializersModule.serializer(succeed), this) as R?
    }

    companion object {
        /**
         * One shared, lenient instance that skips fields the target type doesn't declare.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
    }
}
