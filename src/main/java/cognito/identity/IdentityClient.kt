/*
 * Declares the Cognito Identity client contract with two suspending operations and a Config that
 * is built once from a mutable Builder, filling each absent setting with a default. Callers use
 * the companion invoke with a builder lambda, which applies the lambda, builds the Config and
 * passes it to DefaultIdentityClient. Config reads each Builder property once, at construction, so
 * later changes to the Builder do not affect a Config that has already been built.
 */
package cognito.identity

import auth.signing.AuthPolicies
import auth.signing.AuthPolicy
import client.ServiceClient
import client.options.Logger
import cognito.identity.internal.DefaultHttpClient
import cognito.identity.model.GetCredentialsInput
import cognito.identity.model.GetCredentialsOutput
import cognito.identity.model.GetIdInput
import cognito.identity.model.GetIdOutput
import credentials.CredentialsProvider
import credentials.adapters.credentialsAdapter
import credentials.chain.DefaultCredentialsProvider
import http.client.HttpClient
import http.engine.ClientConfig
import retry.DefaultRetryPolicy
import retry.RetryPolicy

interface IdentityClient : ServiceClient {
    override val serviceName: String
        get() = "Cognito Identity"

    suspend fun getId(input: GetIdInput): GetIdOutput

    suspend fun getCredentialsForIdentity(input: GetCredentialsInput): GetCredentialsOutput
    class Config private constructor(builder: Builder) {
        val clientConfig: ClientConfig? = builder.clientConfig
        /**
         * Region is the only required setting, and build() throws IllegalArgumentException with
         * this message when it is left null.
         */
        val region: String = requireNotNull(builder.region) { "region is a required configuration property" }

        // A supplied provider is adapted; otherwise the default provider chain is used.
        val credentialsProvider: CredentialsProvider =
            builder.credentialsProvider?.let { credentialsAdapter(it) }
            ?: DefaultCredentialsProvider(
                clientConfig = clientConfig,
                region = region
            )

        /**
         * Each null Builder slot falls back to its default here, so every Config field except
         * clientConfig is non-null.
         */
        val httpClient: HttpClient = builder.httpClient ?: DefaultHttpClient()
        val retryPolicy: RetryPolicy = builder.retryPolicy ?: DefaultRetryPolicy()
        val logger: Logger = builder.logger
        val authPolicy: AuthPolicy = builder.authPolicy ?: AuthPolicies.defaultPolicy()

        companion object

        class Builder() {
            var clientConfig: ClientConfig? = null
            var region: String? = null
            var credentialsProvider: CredentialsProvider? = null
            var httpClient: HttpClient? = null
            var retryPolicy: RetryPolicy? = null
            var logger: Logger = Logger.Default
            var authPolicy: AuthPolicy? = null
            /**
             * Each call creates a new Config from the Builder's current values, including a new
             * DefaultCredentialsProvider when no provider was supplied.
             */
            fun build(): Config = Config(this)
        }
    }

    companion object {
        /**
         * For example, IdentityClient { region = "us-east-1" } returns a DefaultIdentityClient
         * that uses the default HTTP client, retry policy, auth policy and credential chain.
         */
        operator fun invoke(block: Config.Builder.() -> Unit): IdentityClient {
            val config = Config.Builder().apply(block).build()
            return DefaultIdentityClient(config)
        }
    }
}
