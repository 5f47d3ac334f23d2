/*
 * Request bodies come in two abstract kinds: one yields a byte array, the other a w_2.
 */
package http

import O1.w_2

sealed class RequestBody {

    abstract val contentLength: Long?

    abstract class BytesBody : RequestBody() {
        abstract fun toBytes(): ByteArray
    }

    abstract class StreamBody : RequestBody() {
        abstract fun readFrom(): w_2
    }

    companion object
}
