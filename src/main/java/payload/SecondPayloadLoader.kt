/*
 * Turns an HTTP response into a SecondPayload by filling a builder from the body bytes.
 */
package payload

import app.http.operation.ResponseDeserializer
import client.options.ClientOptions
import content.payload
import model.SecondPayload
import response.HttpResponse

internal class SecondPayloadLoader : ResponseDeserializer {
    override suspend fun deserialize(options: ClientOptions, response: HttpResponse): Any? {
        val builder = SecondPayload.Builder()
        // If no body bytes are read, the writer is skipped and an empty builder is still built.
        response.channel().payload<ByteArray>()?.let { SecondPayloadWriter.write(builder, it) }
        return builder.build()
    }
}
