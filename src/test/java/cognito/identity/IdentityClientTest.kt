/*
 * Runs IdentityClient calls against an in-process com.sun HttpServer bound to a free local port.
 * The server records each request's target, content type, user agent and body in seen, and replies
 * with whatever status and JSON answer holds. A test therefore sets answer, calls the client and
 * inspects seen. The client sends through UrlConnectionEngine, signs with fixed credentials and
 * resolves every endpoint to the local server. Both are closed after each test.
 */
package cognito.identity

import aws.sdk.kotlin.runtime.auth.credentials.StaticCredentialsProvider
import aws.sdk.kotlin.runtime.endpoint.AwsEndpoint
import aws.sdk.kotlin.runtime.endpoint.AwsEndpointResolver
import aws.sdk.kotlin.services.cognitoidentity.model.GetCredentialsForIdentityRequest
import aws.sdk.kotlin.services.cognitoidentity.model.GetIdRequest
import aws.sdk.kotlin.services.cognitoidentity.model.NotAuthorizedException
import aws.smithy.kotlin.runtime.auth.awscredentials.Credentials
import aws.smithy.kotlin.runtime.client.ExecutionContext
import aws.smithy.kotlin.runtime.http.Headers
import aws.smithy.kotlin.runtime.http.HttpStatusCode
import aws.smithy.kotlin.runtime.http.engine.HttpClientEngine
import aws.smithy.kotlin.runtime.http.readAll
import aws.smithy.kotlin.runtime.http.request.HttpRequest
import aws.smithy.kotlin.runtime.http.response.HttpCall
import aws.smithy.kotlin.runtime.http.response.HttpResponse
import aws.smithy.kotlin.runtime.http.toHttpBody
import aws.smithy.kotlin.runtime.time.Instant
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import kotlin.coroutines.CoroutineContext

/**
 * Talks to a tiny local stand-in of the Cognito Identity service; the endpoint is the client's
 * setting. Robolectric because the SDK reads android.os.Build when it finds it on the class path.
 * The SDK's default engine (OkHttp engine 0.12.13) needs OkHttp 5, while the app has OkHttp 4, so
 * the requests go through a plain HttpURLConnection engine.
 */
@RunWith(RobolectricTestRunner::class)
class IdentityClientTest {
    /**
     * Keeps only the headers the assertions look at, with the body decoded as text.
     */
    private class Seen(val target: String?, val contentType: String?, val userAgent: String?, val body: String)

    private val seen = mutableListOf<Seen>()
    /**
     * Status code and body of the next reply; set it before the call that should receive it.
     */
    private var answer: Pair<Int, String> = 200 to "{}"
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address when the
     * endpoint is resolved.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The root context matches every path, so any request the client builds is captured.
        createContext("/") { exchange ->
            val h = exchange.requestHeaders
            seen += Seen(h.getFirst("X-Amz-Target"), h.getFirst("Content-Type"), h.getFirst("X-Amz-User-Agent"),
                exchange.requestBody.readBytes().decodeToString())
            val bytes = answer.second.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/x-amz-json-1.1")
            // The headers, with the exact body length, must be sent before the body is written;
            // closing the stream ends the exchange.
            exchange.sendResponseHeaders(answer.first, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        // Started here so the server is already listening when the client below is built.
        start()
    }

    private val client = IdentityClient {
        region = "eu-west-1"
        httpClientEngine = UrlConnectionEngine()
        credentialsProvider = StaticCredentialsProvider(Credentials("AKID", "SECRET"))
        endpointResolver = object : AwsEndpointResolver {
            // Service and region are ignored, so every call goes to the local server over plain
            // HTTP.
            override suspend fun resolve(service: String, region: String) =
                AwsEndpoint("http://127.0.0.1:${server.address.port}")
        }
    }

    @After fun stop() {
        client.close()
        server.stop(0)
    }

    /**
     * The timeout fails the test instead of letting it hang if a request never completes.
     */
    @Test(timeout = 30_000) fun getIdPostsTheJsonRequestAndReadsTheIdentity() = runBlocking {
        answer = 200 to """{"IdentityId":"eu-west-1:1234"}"""
        val out = client.getId(GetIdRequest { identityPoolId = "eu-west-1:pool"; accountId = "123456789012" })

        assertEquals("eu-west-1:1234", out.identityId)
        // single() also proves the client sent exactly one request, with no retry.
        val request = seen.single()
        assertEquals("AWSCognitoIdentityService.GetId", request.target)
        assertEquals("application/x-amz-json-1.1", request.contentType)
        assertEquals("aws-sdk-kotlin/0.17.12-beta", request.userAgent)
        // The body is used as the failure message, so a mismatch shows what was sent.
        assertTrue(request.body, request.body.contains("\"IdentityPoolId\":\"eu-west-1:pool\""))
    }

    @Test(timeout = 30_000) fun getCredentialsReadsTheTemporaryKeysAndServiceErrors() = runBlocking {
        answer = 200 to """{"IdentityId":"eu-west-1:1234","Credentials":{"AccessKeyId":"ASIA1","SecretKey":"s3cr3t",
            "SessionToken":"token","Expiration":1.7E9}}"""
        val out = client.getCredentialsForIdentity(GetCredentialsForIdentityRequest { identityId = "eu-west-1:1234" })
        assertEquals("ASIA1", out.credentials!!.accessKeyId)
        assertEquals("s3cr3t", out.credentials!!.secretKey)
        // Expiration arrives as the JSON number 1.7E9 and is read as epoch seconds, 1_700_000_000.
        assertEquals(1_700_000_000L, out.credentials!!.expiration!!.epochSeconds)
        assertEquals("AWSCognitoIdentityService.GetCredentialsForIdentity", seen.single().target)

        // A 400 reply whose __type names NotAuthorizedException is turned into that exception,
        // carrying the message from the body.
        answer = 400 to """{"__type":"NotAuthorizedException","message":"Access to Identity is forbidden"}"""
        val error = runCatching {
            client.getCredentialsForIdentity(GetCredentialsForIdentityRequest { identityId = "eu-west-1:1234" })
        }.exceptionOrNull()
        assertTrue(error is NotAuthorizedException)
        assertEquals("Access to Identity is forbidden", error!!.message)
    }

    @Test fun regionIsTheOneRequiredSetting() {
        val error = assertThrows(IllegalArgumentException::class.java) { IdentityClient { } }
        // An empty configuration block fails because region was never set.
        assertEquals("region is a required configuration property", error.message)
    }
}

/** Sends one request over HttpURLConnection and hands the status, headers and body back. */
private class UrlConnectionEngine : HttpClientEngine {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO
    override fun close() {}

    /**
     * Copies the method and every header value onto a new connection and writes the body only when
     * readAll yields bytes. It then reads the status, body and headers back into an HttpCall timed
     * from start to finish.
     */
    override suspend fun roundTrip(context: ExecutionContext, request: HttpRequest): HttpCall {
        val start = Instant.now()
        val conn = URL(request.url.toString()).openConnection() as HttpURLConnection
        conn.requestMethod = request.method.name
        request.headers.entries().forEach { (name, values) -> values.forEach { conn.addRequestProperty(name, it) } }
        request.body.readAll()?.let { bytes -> conn.doOutput = true; conn.outputStream.use { it.write(bytes) } }
        val status = conn.responseCode
        // For status 400 and above, HttpURLConnection throws from inputStream, so the error body
        // is read from errorStream instead.
        val bytes = (if (status < 400) conn.inputStream else conn.errorStream).use { it.readBytes() }
        // headerFields keys the status line under null, and that entry is skipped.
        val headers = Headers { conn.headerFields.forEach { (name, values) -> if (name != null) appendAll(name, values) } }
        val response = HttpResponse(HttpStatusCode.fromValue(status), headers, bytes.toHttpBody())
        return HttpCall(request, response, start, Instant.now())
    }
}
