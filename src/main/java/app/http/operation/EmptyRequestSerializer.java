/*
 * Stateless serializer, shared through INSTANCE, that always returns a blank request builder.
 * serialize still casts its input to HttpRequest, so a non-HttpRequest argument fails with
 * ClassCastException before the input is ignored.
 */
package app.http.operation;

import request.HttpRequestBuilder;
import client.options.ClientOptions;
import input.HttpRequest;
import attributes.OperationAttributes;

public final class EmptyRequestSerializer implements RequestSerializer {
    public static final EmptyRequestSerializer INSTANCE = new EmptyRequestSerializer();

    private EmptyRequestSerializer() {}

    @Override
    public Object serialize(final ClientOptions options, final Object request, final OperationAttributes metadata) {
        return createRequest(options, (HttpRequest) request, metadata);
    }

    public Object createRequest(final ClientOptions options, final HttpRequest requestBase, final OperationAttributes metadata) {
        return new HttpRequestBuilder();
    }
}
