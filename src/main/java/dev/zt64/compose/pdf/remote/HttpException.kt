package dev.zt64.compose.pdf.remote

import java.io.IOException

/** Convenience wrapper for non-200 HTTP responses. */
class HttpException(
    code: Int,
    message: String
) : IOException() {
    /**
     * With code 404 and message "Not Found", this reads "404: Not Found".
     */
    override val message: String = "$code: $message"
}
