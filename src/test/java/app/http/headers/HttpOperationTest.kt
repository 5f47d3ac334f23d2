/*
 * Tests the request serializers and HttpOperation.build. AuthHeaderSerializer must set JSON accept
 * and identity encoding headers, and an Authorization header only when it gets a token;
 * EmptyRequestSerializer must set no headers. build must fail with IllegalArgumentException until
 * a serializer and a deserializer are both set. The built operation's context must carry the
 * service and operation names set through headers.
 */
package app.http.headers

import app.http.operation.EmptyRequestSerializer
import app.http.operation.HttpOperation
import aws.smithy.kotlin.runtime.client.SdkClientOption
import aws.smithy.kotlin.runtime.http.operation.UnitDeserializer
import aws.smithy.kotlin.runtime.http.operation.UnitSerializer
import aws.smithy.kotlin.runtime.http.request.HttpRequestBuilder
import client.options.ClientOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class HttpOperationTest {
    /**
     * Runs the suspending serialize with default ClientOptions and casts the result to
     * HttpRequestBuilder so its headers can be read.
     */
    private fun serialize(token: String?) =
        runBlocking { AuthHeaderSerializer(token).serialize(ClientOptions(), Unit) } as HttpRequestBuilder

    @Test fun credentialRequestsAskForJsonAndCarryTheTokenOnlyWhenGiven() {
        val request = serialize("Bearer abc")
        assertEquals("application/json", request.headers["Accept"])
        assertEquals("identity", request.headers["Accept-Encoding"])
        assertEquals("Bearer abc", request.headers["Authorization"])
        // With a null token the header must be absent, not just empty.
        assertFalse(serialize(null).headers.contains("Authorization"))

        val blank = runBlocking { EmptyRequestSerializer.INSTANCE.serialize(ClientOptions(), Unit) } as HttpRequestBuilder
        assertTrue(blank.headers.names().isEmpty())
    }

    @Test fun buildNeedsBothTransformsAndKeepsTheEditedContext() {
        val operation = HttpOperation()
        operation.headers.service = "Cognito Identity"
        operation.headers.operationName = "GetId"
        // The serializer is checked first, so with neither one set the message names the
        // serializer.
        val noSerializer = assertThrows(IllegalArgumentException::class.java) { operation.build() }
        assertEquals("SdkHttpOperation.serializer must not be null", noSerializer.message)
        operation.setSerializer(UnitSerializer)
        // With only the serializer set, the message names the deserializer.
        val noDeserializer = assertThrows(IllegalArgumentException::class.java) { operation.build() }
        assertEquals("SdkHttpOperation.deserializer must not be null", noDeserializer.message)

        operation.setDeserializer(UnitDeserializer)
        val built = operation.build()
        // The names set through operation.headers before build must appear in the built context.
        assertEquals("GetId", built.context.getOrNull(SdkClientOption.OperationName))
        assertEquals("Cognito Identity", built.context.getOrNull(SdkClientOption.ServiceName))
    }
}
