/*
 * Request bodies come in two abstract kinds: one yields a byte array, the other an SdkByteReadChannel.
 */
package http

import aws.smithy.kotlin.runtime.io.SdkByteReadChannel

sealed class RequestBody {

    abstract val contentLength: Long?

    abstract class BytesBody : RequestBody() {
        abstract fun toBytes(): ByteArray
    }

    abstract class StreamBody : RequestBody() {
        abstract fun readFrom(): SdkByteReadChannel
    }

    companion object
}
