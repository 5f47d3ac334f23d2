/*
 * Turns an HTTP response into a FirstPayload by filling a builder from the body bytes.
 */
package payload

import app.http.operation.ResponseDeserializer
import client.options.ClientOptions
import content.payload
import model.FirstPayload
import response.HttpResponse

internal class FirstPayloadLoader : ResponseDeserializer {
    override suspend fun deserialize(options: ClientOptions, response: HttpResponse): Any? {
        val builder = FirstPayload.Builder()
        // If no body bytes are read, the writer is skipped and an empty builder is still built.
        response.channel().payload<ByteArray>()?.let { FirstPayloadWriter.write(builder, it) }
        return builder.build()
    }
}
