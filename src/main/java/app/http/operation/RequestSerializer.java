/*
 * Single-method contract that turns a request object and client options into an untyped result.
 * The last parameter is the caller's continuation: this is the Java form of a suspend function,
 * which Kotlin calls as serialize(options, request).
 */
package app.http.operation;

import client.options.ClientOptions;
import kotlin.coroutines.Continuation;

@FunctionalInterface
public interface RequestSerializer {
    Object serialize(ClientOptions options, Object request, Continuation metadata);
}
