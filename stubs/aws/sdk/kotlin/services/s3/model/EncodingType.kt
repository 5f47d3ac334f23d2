/*
 * Stands in for aws.sdk.kotlin.services.s3.model.EncodingType of the AWS SDK for Kotlin (0.17.x):
 * the key encoding a listing asks for, sent as its wire value.
 */
package aws.sdk.kotlin.services.s3.model

sealed class EncodingType {
    abstract val value: String

    object Url : EncodingType() {
        override val value: String = "url"
    }

    data class SdkUnknown(override val value: String) : EncodingType()
}
