/*
 * Turns a ListObjectsV2Request into a GET request builder: the bucket becomes the only path segment,
 * set listing fields become query parameters, and owner and payer settings become headers. Nothing
 * is kept between calls.
 */
@file:OptIn(InternalApi::class)

package storage.listing

import aws.sdk.kotlin.services.s3.model.ListObjectsV2Request
import aws.smithy.kotlin.runtime.client.ExecutionContext
import aws.smithy.kotlin.runtime.http.HttpMethod
import aws.smithy.kotlin.runtime.http.operation.HttpSerialize
import aws.smithy.kotlin.runtime.http.parameters
import aws.smithy.kotlin.runtime.http.request.HttpRequestBuilder
import aws.smithy.kotlin.runtime.http.request.headers
import aws.smithy.kotlin.runtime.http.request.url
import aws.smithy.kotlin.runtime.http.util.encodeLabel
import aws.smithy.kotlin.runtime.util.InternalApi

internal class ListObjectsRequestFactory : HttpSerialize<ListObjectsV2Request> {
    override suspend fun serialize(
        options: ExecutionContext,
        input: ListObjectsV2Request
    ): HttpRequestBuilder {
        val httpRequestBuilder = HttpRequestBuilder()
        httpRequestBuilder.method = HttpMethod.GET
        httpRequestBuilder.url {
            // For a bucket named my-bucket the path is /my-bucket, because joinToString adds the
            // "/" prefix and one element gets no separator.
            path = listOf(input.bucket.toString().encodeLabel()).joinToString("/", "/")
            parameters {
                // list-type is always sent; each parameter below is added only when its field is
                // set.
                append("list-type", "2")
                if (input.continuationToken != null) {
                    append("continuation-token", input.continuationToken)
                }
                if (input.delimiter != null) {
                    append("delimiter", input.delimiter)
                }
                if (input.encodingType != null) {
                    append("encoding-type", input.encodingType.value)
                }
                if (input.fetchOwner) {
                    append("fetch-owner", input.fetchOwner.toString())
                }
                // Zero counts as unset: maxKeys 0 sends no max-keys, while 100 sends max-keys=100.
                if (input.maxKeys != 0) {
                    append("max-keys", input.maxKeys.toString())
                }
                if (input.prefix != null) {
                    append("prefix", input.prefix)
                }
                if (input.startAfter != null) {
                    append("start-after", input.startAfter)
                }
            }
        }
        httpRequestBuilder.headers {
            // Null and empty owners are both skipped, so no blank header is sent.
            if (!input.expectedBucketOwner.isNullOrEmpty()) {
                append("x-amz-expected-bucket-owner", input.expectedBucketOwner)
            }
            if (input.requestPayer != null) {
                append("x-amz-request-payer", input.requestPayer.value)
            }
        }
        return httpRequestBuilder
    }
}
