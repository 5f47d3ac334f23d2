/*
 * Single-method contract that turns a request object, client options and metadata into an untyped
 * result.
 */
package app.http.operation;

import client.options.ClientOptions;
import attributes.OperationAttributes;

@FunctionalInterface
public interface RequestSerializer {
    Object serialize(ClientOptions options, Object request, OperationAttributes metadata);
}
