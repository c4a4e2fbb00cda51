// Replacement for the unserved network library com.drake.net: the response converter.
package com.drake.net.convert

import com.drake.net.exception.ConvertException
import okhttp3.Response
import java.lang.reflect.Type

/** Turns a response into the type a request asked for. */
interface NetConverter {
    fun <R> onConvert(succeed: Type, response: Response): R?

    /** The default: String, ByteArray and Response only; any other type throws ConvertException. */
    companion object DEFAULT : NetConverter {
        @Suppress("UNCHECKED_CAST")
        override fun <R> onConvert(succeed: Type, response: Response): R? = when (succeed) {
            // Converts the body whatever the HTTP status, whereas the library's default converts a
            // String only for a successful response.
            String::class.java -> response.body?.string() as R?
            ByteArray::class.java -> response.body?.bytes() as R?
            Response::class.java -> response as R
            else -> throw ConvertException(response, "No default conversion to $succeed")
        }
    }
}
