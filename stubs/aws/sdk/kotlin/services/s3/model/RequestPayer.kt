/*
 * Stands in for aws.sdk.kotlin.services.s3.model.RequestPayer of the AWS SDK for Kotlin (0.17.x):
 * who pays for a requester-pays bucket's request, sent as its wire value.
 */
package aws.sdk.kotlin.services.s3.model

sealed class RequestPayer {
    abstract val value: String

    object Requester : RequestPayer() {
        override val value: String = "requester"
    }

    data class SdkUnknown(override val value: String) : RequestPayer()
}
