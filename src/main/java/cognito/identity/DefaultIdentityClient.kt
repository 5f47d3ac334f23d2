/*
 * Implements the Cognito Identity client by building one HTTP operation per call and running it
 * through OperationExecutor. Each operation gets its serializer and deserializer, an expected
 * status of 200 and an operation name. configureRequest then sets the shared request options, and
 * the service metadata, retry, signing, telemetry and user-agent plugins are added after it. The
 * auth provider and the telemetry provider are created once per client and shared by every call.
 * close() releases the auth provider and, when it is Closeable, the credentials provider, so the
 * client should not be used after close.
 */
package cognito.identity

import auth.signing.SigningOptionKeys
import client.options.ClientOptions
import client.options.ServiceOptionKeys
import cognito.identity.model.GetCredentialsInput
import cognito.identity.model.GetCredentialsOutput
import cognito.identity.model.GetIdInput
import cognito.identity.model.GetIdOutput
import cognito.identity.transform.CredentialsDeserializer
import cognito.identity.transform.CredentialsSerializer
import cognito.identity.transform.RequestSerializer
import cognito.identity.transform.ResponseDeserializer
import errors.RetryClassifier
import http.engine.DefaultClientConfig
import app.http.operation.HttpOperation
import http.operation.OperationExecutor
import plugins.RetryConfig
import plugins.ServiceMetadata
import plugins.TelemetryPlugin
import plugins.UserAgentPlugin
import protocol.SigningInfo
import region.RegionOptionKeys
import telemetry.ClientInfo
import telemetry.TelemetryProvider
import transport.AuthProvider
import transport.AuthProviders
import util.set
import java.io.Closeable

public class DefaultIdentityClient(public val config: IdentityClient.Config) : IdentityClient {
    /**
     * When no clientConfig was supplied, a DefaultClientConfig is created here, and
     * clientOwnsConfig is true only in that case.
     */
    private val authProvider: AuthProvider = AuthProviders.create(
        config.clientConfig ?: DefaultClientConfig(),
        clientOwnsConfig = config.clientConfig == null,
    )
    private val telemetry: TelemetryProvider = TelemetryProvider(
        ClientInfo("Cognito Identity", "0.17.12-beta"),
    )

    override fun close() {
        authProvider.close()
        val cp = config.credentialsProvider
        // Only a provider that implements Closeable is closed. A caller-supplied provider goes
        // through credentialsAdapter, so whether it is closed depends on the adapter's type.
        if (cp is Closeable) {
            cp.close()
        }
    }

    override suspend fun getId(input: GetIdInput): GetIdOutput {

        val operation = HttpOperation.build<GetIdInput, GetIdOutput> {
          serializer = RequestSerializer()
          deserializer = ResponseDeserializer()
          headers {
              statusCode = 200
              service = serviceName
              operationName = "GetId"
          }  
          
        }

        // Options are set before the plugins are added. getCredentialsForIdentity repeats this
        // same sequence, so a change to one operation's setup should be made in both.
        configureRequest(operation.options)
        operation.addPlugin(
            ServiceMetadata(
                serviceId = "Cognito Identity",
                httpClient = config.httpClient,
            ),
        )
        operation.setEndpoint(RetryConfig(policy = config.retryPolicy, classifier = RetryClassifier))
        operation.addPlugin(
            SigningInfo(
                serviceName = "AWSCognitoIdentityService",
                signingName = "1.1",
            ),
        )
        operation.addPlugin(TelemetryPlugin(telemetry))
        operation.addPlugin(UserAgentPlugin())

        // Passes the built operation, the client's shared auth provider and the caller's input to
        // the executor and returns the executor's result.
        return OperationExecutor.execute(operation, this@DefaultIdentityClient.authProvider, input)
    }

    override suspend fun getCredentialsForIdentity(input: GetCredentialsInput): GetCredentialsOutput {

        val operation = HttpOperation.build<GetCredentialsInput, GetCredentialsOutput> {
          serializer = CredentialsSerializer()
          deserializer = CredentialsDeserializer()
          headers {
              statusCode = 200
              service = serviceName
              operationName = "GetCredentialsForIdentity"
          }  
          
        }

        configureRequest(operation.options)
        operation.addPlugin(
            ServiceMetadata(
                serviceId = "Cognito Identity",
                httpClient = config.httpClient,
            ),
        )
        operation.setEndpoint(RetryConfig(policy = config.retryPolicy, classifier = RetryClassifier))
        operation.addPlugin(
            SigningInfo(
                serviceName = "AWSCognitoIdentityService",
                signingName = "1.1",
            ),
        )
        operation.addPlugin(TelemetryPlugin(telemetry))
        operation.addPlugin(UserAgentPlugin())

        return OperationExecutor.execute(operation, this@DefaultIdentityClient.authProvider, input)
    }

    /**
     * Writes the region under both the general and the signing option keys, and always sets the
     * signing name option to cognito-identity, whatever values the SigningInfo plugin carries.
     */
    private suspend fun configureRequest(options: ClientOptions) {
        options[RegionOptionKeys.Region] = config.region
        options[ServiceOptionKeys.SERVICE] = serviceName
        options[ServiceOptionKeys.LogMode] = config.logger
        options[SigningOptionKeys.SigningName] = "cognito-identity"
        options[SigningOptionKeys.AuthPolicy] = config.authPolicy
        options[SigningOptionKeys.Region] = config.region
        options[SigningOptionKeys.CredentialsProvider] = config.credentialsProvider
    }
}
