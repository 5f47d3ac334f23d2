/*
 * Single-method contract that turns an HTTP response, plus client options and operation metadata,
 * into a result object.
 */
package app.http.operation;

import client.options.ClientOptions;
import response.HttpResponse;
import attributes.OperationAttributes;

@FunctionalInterface
public interface ResponseDeserializer {
    Object deserialize(ClientOptions options, HttpResponse httpResponse, OperationAttributes metadata);
}
