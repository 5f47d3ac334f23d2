/*
 * Implements the Cognito Identity client by building one HTTP operation per call and running it
 * through the SDK HTTP client (roundTrip). Each operation gets its serializer and deserializer,
 * an expected status of 200 and an operation name. configureRequest then sets the shared request
 * options, and the endpoint, retry, JSON protocol, user-agent and recursion-detection middleware
 * are added after it. The HTTP client and the user-agent metadata are created once per client and
 * shared by every call. close() releases the HTTP client and, when it is Closeable, the
 * credentials provider, so the client should not be used after close.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalApi::class, InternalSdkApi::class)

package cognito.identity

import aws.sdk.kotlin.runtime.InternalSdkApi
import aws.sdk.kotlin.runtime.client.AwsClientOption
import aws.sdk.kotlin.runtime.http.ApiMetadata
import aws.sdk.kotlin.runtime.http.AwsUserAgentMetadata
import aws.sdk.kotlin.runtime.http.middleware.AwsRetryMiddleware
import aws.sdk.kotlin.runtime.http.middleware.RecursionDetection
import aws.sdk.kotlin.runtime.http.middleware.ResolveAwsEndpoint
import aws.sdk.kotlin.runtime.http.middleware.UserAgent
import aws.sdk.kotlin.runtime.http.retries.AwsDefaultRetryPolicy
import aws.sdk.kotlin.runtime.protocol.json.AwsJsonProtocol
import aws.sdk.kotlin.services.cognitoidentity.model.GetCredentialsForIdentityRequest as GetCredentialsInput
import aws.sdk.kotlin.services.cognitoidentity.model.GetCredentialsForIdentityResponse as GetCredentialsOutput
import aws.sdk.kotlin.services.cognitoidentity.model.GetIdRequest as GetIdInput
import aws.sdk.kotlin.services.cognitoidentity.model.GetIdResponse as GetIdOutput
import aws.sdk.kotlin.services.cognitoidentity.transform.GetCredentialsForIdentityOperationDeserializer as CredentialsDeserializer
import aws.sdk.kotlin.services.cognitoidentity.transform.GetCredentialsForIdentityOperationSerializer as CredentialsSerializer
import aws.sdk.kotlin.services.cognitoidentity.transform.GetIdOperationSerializer as RequestSerializer
import aws.sdk.kotlin.services.cognitoidentity.transform.GetIdOperationDeserializer as ResponseDeserializer
import aws.smithy.kotlin.runtime.auth.awssigning.AwsSigningAttributes
import aws.smithy.kotlin.runtime.client.ExecutionContext
import aws.smithy.kotlin.runtime.client.SdkClientOption
import aws.smithy.kotlin.runtime.http.SdkHttpClient
import aws.smithy.kotlin.runtime.http.engine.DefaultHttpEngine
import aws.smithy.kotlin.runtime.http.operation.SdkHttpOperation
import aws.smithy.kotlin.runtime.http.operation.context
import aws.smithy.kotlin.runtime.http.operation.roundTrip
import aws.smithy.kotlin.runtime.http.sdkHttpClient
import aws.smithy.kotlin.runtime.util.InternalApi
import java.io.Closeable

public class DefaultIdentityClient(public val config: IdentityClient.Config) : IdentityClient {
    /**
     * When no httpClientEngine was supplied, a DefaultHttpEngine is created here, and
     * manageEngine is true only in that case.
     */
    private val authProvider: SdkHttpClient = sdkHttpClient(
        config.httpClientEngine ?: DefaultHttpEngine(),
        manageEngine = config.httpClientEngine == null,
    )
    private val telemetry: AwsUserAgentMetadata = AwsUserAgentMetadata.fromEnvironment(
        ApiMetadata("Cognito Identity", "0.17.12-beta"),
    )

    override fun close() {
        authProvider.close()
        val cp = config.credentialsProvider
        // Only a provider that implements Closeable is closed. A caller-supplied provider goes
        // through borrow(), whose wrapper is Closeable but leaves the caller's provider open.
        if (cp is Closeable) {
            cp.close()
        }
    }

    override suspend fun getId(input: GetIdInput): GetIdOutput {

        val operation = SdkHttpOperation.build<GetIdInput, GetIdOutput> {
          serializer = RequestSerializer()
          deserializer = ResponseDeserializer()
          context {
              expectedHttpStatus = 200
              service = serviceName
              operationName = "GetId"
          }  
          
        }

        // Options are set before the plugins are added. getCredentialsForIdentity repeats this
        // same sequence, so a change to one operation's setup should be made in both.
        configureRequest(operation.context)
        operation.install(
            ResolveAwsEndpoint(
                serviceId = "Cognito Identity",
                resolver = config.endpointResolver,
            ),
        )
        operation.install(AwsRetryMiddleware(strategy = config.retryPolicy, policy = AwsDefaultRetryPolicy))
        operation.install(
            AwsJsonProtocol(
                serviceShapeName = "AWSCognitoIdentityService",
                version = "1.1",
            ),
        )
        operation.install(UserAgent(telemetry))
        operation.install(RecursionDetection())

        // Passes the built operation, the client's shared auth provider and the caller's input to
        // the executor and returns the executor's result.
        return operation.roundTrip(this@DefaultIdentityClient.authProvider, input)
    }

    override suspend fun getCredentialsForIdentity(input: GetCredentialsInput): GetCredentialsOutput {

        val operation = SdkHttpOperation.build<GetCredentialsInput, GetCredentialsOutput> {
          serializer = CredentialsSerializer()
          deserializer = CredentialsDeserializer()
          context {
              expectedHttpStatus = 200
              service = serviceName
              operationName = "GetCredentialsForIdentity"
          }  
          
        }

        configureRequest(operation.context)
        operation.install(
            ResolveAwsEndpoint(
                serviceId = "Cognito Identity",
                resolver = config.endpointResolver,
            ),
        )
        operation.install(AwsRetryMiddleware(strategy = config.retryPolicy, policy = AwsDefaultRetryPolicy))
        operation.install(
            AwsJsonProtocol(
                serviceShapeName = "AWSCognitoIdentityService",
                version = "1.1",
            ),
        )
        operation.install(UserAgent(telemetry))
        operation.install(RecursionDetection())

        return operation.roundTrip(this@DefaultIdentityClient.authProvider, input)
    }

    /**
     * Writes the region under both the general and the signing option keys, and always sets the
     * signing service option to cognito-identity, whatever values the JSON protocol carries.
     */
    private suspend fun configureRequest(options: ExecutionContext) {
        options[AwsClientOption.Region] = config.region
        options[SdkClientOption.ServiceName] = serviceName
        options[SdkClientOption.LogMode] = config.logger
        options[AwsSigningAttributes.SigningService] = "cognito-identity"
        options[AwsSigningAttributes.Signer] = config.authPolicy
        options[AwsSigningAttributes.SigningRegion] = config.region
        options[AwsSigningAttributes.CredentialsProvider] = config.credentialsProvider
    }
}
