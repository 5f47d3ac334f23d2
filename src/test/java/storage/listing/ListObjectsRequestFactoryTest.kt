/*
 * Tests how ListObjectsRequestFactory turns a list-objects request into an HTTP GET: set fields
 * become query parameters or headers, and unset ones are left out. Two imported helpers are
 * checked too: the hex text of a Char and the UTF-16 chars of a code point.
 */
package storage.listing

import aws.sdk.kotlin.services.s3.model.EncodingType
import aws.sdk.kotlin.services.s3.model.ListObjectsV2Request
import aws.sdk.kotlin.services.s3.model.RequestPayer
import aws.smithy.kotlin.runtime.client.ExecutionContext
import aws.smithy.kotlin.runtime.http.HttpMethod
import chars.toChars
import hexutil.HexUtils.toHex
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ListObjectsRequestFactoryTest {
    private fun serialize(input: ListObjectsV2Request) = runBlocking {
        ListObjectsRequestFactory().serialize(ExecutionContext(), input).build()
    }

    @Test fun setFieldsBecomeQueryParametersAndHeaders() {
        val request = serialize(ListObjectsV2Request {
            bucket = "my bucket"
            prefix = "videos/"
            maxKeys = 100
            fetchOwner = true
            encodingType = EncodingType.Url
            expectedBucketOwner = "123456789012"
            requestPayer = RequestPayer.Requester
        })
        assertEquals(HttpMethod.GET, request.method)
        assertEquals("/my%20bucket", request.url.path)
        val query = request.url.parameters
        // list-type is expected as 2 in every case, even for the bare request of the next test.
        assertEquals("2", query["list-type"])
        assertEquals("videos/", query["prefix"])
        assertEquals("100", query["max-keys"])
        assertEquals("true", query["fetch-owner"])
        assertEquals("url", query["encoding-type"])
        assertEquals("123456789012", request.headers["x-amz-expected-bucket-owner"])
        assertEquals("requester", request.headers["x-amz-request-payer"])
    }

    @Test fun unsetFieldsZeroKeysAndEmptyOwnerAreLeftOut() {
        val request = serialize(ListObjectsV2Request { bucket = "b"; expectedBucketOwner = "" })
        // fetchOwner false, maxKeys 0 and null fields are expected to add nothing, and an empty
        // owner string is expected to add no header.
        assertEquals(setOf("list-type"), request.url.parameters.names())
        assertFalse(request.headers.contains("x-amz-expected-bucket-owner"))
        assertNull(request.headers["x-amz-request-payer"])
    }

    @Test fun hexIsUpperCaseWithoutPadding() {
        assertEquals("41", 'A'.toHex())
        // Newline is code 10, so its hex is A, with no leading zero.
        assertEquals("A", '\n'.toHex())
        assertEquals("20AC", '€'.toHex())
    }

    @Test fun codePointsAboveTheBmpBecomeSurrogatePairs() {
        assertArrayEquals(charArrayOf('é'), Char.toChars(0xE9))
        // 0x1F600 - 0x10000 = 0xF600. Its top ten bits, 0x3D, plus 0xD800 give 0xD83D, and its low
        // ten bits, 0x200, plus 0xDC00 give 0xDE00.
        assertArrayEquals(charArrayOf('\uD83D', '\uDE00'), Char.toChars(0x1F600))
        // 0x110000 is one past the highest code point, 0x10FFFF, and the message gives it in
        // decimal.
        val error = assertThrows(IllegalArgumentException::class.java) { Char.toChars(0x110000) }
        assertEquals("invalid codepoint 1114112", error.message)
    }
}
