/*
 * Declares the Cognito Identity client contract with two suspending operations and a Config that
 * is built once from a mutable Builder, filling each absent setting with a default. Callers use
 * the companion invoke with a builder lambda, which applies the lambda, builds the Config and
 * passes it to DefaultIdentityClient. Config reads each Builder property once, at construction, so
 * later changes to the Builder do not affect a Config that has already been built.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSdkApi::class)

package cognito.identity

import aws.sdk.kotlin.runtime.InternalSdkApi
import aws.sdk.kotlin.runtime.auth.credentials.DefaultChainCredentialsProvider
import aws.sdk.kotlin.runtime.auth.credentials.internal.borrow
import aws.sdk.kotlin.runtime.endpoint.AwsEndpointResolver
import aws.sdk.kotlin.services.cognitoidentity.internal.DefaultEndpointResolver
import aws.sdk.kotlin.services.cognitoidentity.model.GetCredentialsForIdentityRequest as GetCredentialsInput
import aws.sdk.kotlin.services.cognitoidentity.model.GetCredentialsForIdentityResponse as GetCredentialsOutput
import aws.sdk.kotlin.services.cognitoidentity.model.GetIdRequest as GetIdInput
import aws.sdk.kotlin.services.cognitoidentity.model.GetIdResponse as GetIdOutput
import aws.smithy.kotlin.runtime.SdkClient
import aws.smithy.kotlin.runtime.auth.awscredentials.CredentialsProvider
import aws.smithy.kotlin.runtime.auth.awssigning.AwsSigner
import aws.smithy.kotlin.runtime.auth.awssigning.DefaultAwsSigner
import aws.smithy.kotlin.runtime.client.SdkLogMode
import aws.smithy.kotlin.runtime.http.engine.HttpClientEngine
import aws.smithy.kotlin.runtime.retries.RetryStrategy
import aws.smithy.kotlin.runtime.retries.StandardRetryStrategy

interface IdentityClient : SdkClient {
    override val serviceName: String
        get() = "Cognito Identity"

    suspend fun getId(input: GetIdInput): GetIdOutput

    suspend fun getCredentialsForIdentity(input: GetCredentialsInput): GetCredentialsOutput
    class Config private constructor(builder: Builder) {
        val httpClientEngine: HttpClientEngine? = builder.httpClientEngine
        /**
         * Region is the only required setting, and build() throws IllegalArgumentException with
         * this message when it is left null.
         */
        val region: String = requireNotNull(builder.region) { "region is a required configuration property" }

        // A supplied provider is adapted; otherwise the default provider chain is used.
        val credentialsProvider: CredentialsProvider =
            builder.credentialsProvider?.let { it.borrow() }
            ?: DefaultChainCredentialsProvider(
                httpClientEngine = httpClientEngine,
                region = region
            )

        /**
         * Each null Builder slot falls back to its default here, so every Config field except
         * httpClientEngine is non-null. The endpoint resolver says where requests go.
         */
        val endpointResolver: AwsEndpointResolver = builder.endpointResolver ?: DefaultEndpointResolver()
        val retryPolicy: RetryStrategy = builder.retryPolicy ?: StandardRetryStrategy()
        val logger: SdkLogMode = builder.logger
        val authPolicy: AwsSigner = builder.authPolicy ?: DefaultAwsSigner

        companion object

        class Builder() {
            var httpClientEngine: HttpClientEngine? = null
            var region: String? = null
            var credentialsProvider: CredentialsProvider? = null
            var endpointResolver: AwsEndpointResolver? = null
            var retryPolicy: RetryStrategy? = null
            var logger: SdkLogMode = SdkLogMode.Default
            var authPolicy: AwsSigner? = null
            /**
             * Each call creates a new Config from the Builder's current values, including a new
             * DefaultChainCredentialsProvider when no provider was supplied.
             */
            fun build(): Config = Config(this)
        }
    }

    companion object {
        /**
         * For example, IdentityClient { region = "us-east-1" } returns a DefaultIdentityClient
         * that uses the default HTTP engine, endpoints, retry strategy, signer and credential chain.
         */
        operator fun invoke(block: Config.Builder.() -> Unit): IdentityClient {
            val config = Config.Builder().apply(block).build()
            return DefaultIdentityClient(config)
        }
    }
}
