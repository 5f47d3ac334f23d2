/*
 * Builds a new request builder carrying fixed JSON Accept and identity Accept-Encoding headers,
 * plus an Authorization header when a value was supplied at construction. serialize casts its
 * input to HttpRequest and hands off to createRequest, which uses none of its own arguments.
 */
package app.http.headers;

import request.HeaderUtils;
import request.HttpRequestBuilder;
import app.http.operation.RequestSerializer;
import client.options.ClientOptions;
import input.HttpRequest;
import attributes.OperationAttributes;

final class AuthHeaderSerializer implements RequestSerializer {
    private final String authorization;

    public AuthHeaderSerializer(final String authorization) {
        this.authorization = authorization;
    }

    @Override
    public Object serialize(final ClientOptions options, final Object request, final OperationAttributes metadata) {
        return createRequest(options, (HttpRequest) request, metadata);
    }

    public Object createRequest(final ClientOptions options, final HttpRequest requestBase, final OperationAttributes metadata) {
        final HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        requestBuilder.getUrl().reset();
        HeaderUtils.addHeader(requestBuilder, "Accept", "application/json");
        HeaderUtils.addHeader(requestBuilder, "Accept-Encoding", "identity");
        // A null authorization omits the header entirely rather than sending an empty one.
        if (authorization != null) {
            HeaderUtils.addHeader(requestBuilder, "Authorization", authorization);
        }
        return requestBuilder;
    }
}
