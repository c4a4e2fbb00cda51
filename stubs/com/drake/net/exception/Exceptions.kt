// Replacement for the unserved network library com.drake.net: the exceptions a request throws.
package com.drake.net.exception

import okhttp3.Response
import java.io.IOException

/** A failure tied to the [response] it came from. */
open class HttpResponseException(
    val response: Response,
    message: String? = null,
    cause: Throwable? = null,
) : IOException(message, cause)

/** The response could not be converted to the asked type. */
class ConvertException(response: Response, message: String? = null) : HttpResponseException(response, message)

/** The server answered, but with a business error; [tag] carries its code. */
class ResponseException(response: Response, message: String? = null, val tag: Any? = null) :
    HttpResponseException(response, message)

/** HTTP 4xx. */
class RequestParamsException(response: Response, message: String? = null) : HttpResponseException(response, message)

/** HTTP 5xx. */
class ServerResponseException(response: Response, message: String? = null) : HttpResponseException(response, message)
