/*
 * Stands in for aws.sdk.kotlin.services.s3.model.ListObjectsV2Request of the AWS SDK for Kotlin
 * (0.17.x), whose s3 module is not served here: the request fields that the list-objects
 * serializer reads, built through the SDK's Builder DSL.
 */
package aws.sdk.kotlin.services.s3.model

class ListObjectsV2Request private constructor(builder: Builder) {
    val bucket: String? = builder.bucket
    val continuationToken: String? = builder.continuationToken
    val delimiter: String? = builder.delimiter
    val encodingType: EncodingType? = builder.encodingType
    val expectedBucketOwner: String? = builder.expectedBucketOwner
    val fetchOwner: Boolean = builder.fetchOwner
    val maxKeys: Int = builder.maxKeys
    val prefix: String? = builder.prefix
    val requestPayer: RequestPayer? = builder.requestPayer
    val startAfter: String? = builder.startAfter

    companion object {
        operator fun invoke(block: Builder.() -> Unit): ListObjectsV2Request = Builder().apply(block).build()
    }

    class Builder {
        var bucket: String? = null
        var continuationToken: String? = null
        var delimiter: String? = null
        var encodingType: EncodingType? = null
        var expectedBucketOwner: String? = null
        var fetchOwner: Boolean = false
        var maxKeys: Int = 0
        var prefix: String? = null
        var requestPayer: RequestPayer? = null
        var startAfter: String? = null

        fun build(): ListObjectsV2Request = ListObjectsV2Request(this)
    }
}
