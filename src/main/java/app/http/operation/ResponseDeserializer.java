/*
 * Single-method contract that turns an HTTP response, plus client options, into a result object.
 * The last parameter is the caller's continuation: this is the Java form of a suspend function,
 * which Kotlin calls as deserialize(options, response).
 */
package app.http.operation;

import client.options.ClientOptions;
import aws.smithy.kotlin.runtime.http.response.HttpResponse;
import kotlin.coroutines.Continuation;

@FunctionalInterface
public interface ResponseDeserializer {
    Object deserialize(ClientOptions options, HttpResponse httpResponse, Continuation metadata);
}
