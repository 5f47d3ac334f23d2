/*
 * Builds a new request builder carrying fixed JSON Accept and identity Accept-Encoding headers,
 * plus an Authorization header when a value was supplied at construction. serialize casts its
 * input to Unit and hands off to createRequest, which uses none of its own arguments.
 */
package app.http.headers;

import aws.smithy.kotlin.runtime.http.request.HttpRequestBuilderKt;
import aws.smithy.kotlin.runtime.http.request.HttpRequestBuilder;
import app.http.operation.RequestSerializer;
import client.options.ClientOptions;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

final class AuthHeaderSerializer implements RequestSerializer {
    private final String authorization;

    public AuthHeaderSerializer(final String authorization) {
        this.authorization = authorization;
    }

    @Override
    public Object serialize(final ClientOptions options, final Object request, final Continuation metadata) {
        return createRequest(options, (Unit) request, metadata);
    }

    public Object createRequest(final ClientOptions options, final Unit requestBase, final Continuation metadata) {
        final HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        requestBuilder.getUrl().getPath();
        HttpRequestBuilderKt.header(requestBuilder, "Accept", "application/json");
        HttpRequestBuilderKt.header(requestBuilder, "Accept-Encoding", "identity");
        // A null authorization omits the header entirely rather than sending an empty one.
        if (authorization != null) {
            HttpRequestBuilderKt.header(requestBuilder, "Authorization", authorization);
        }
        return requestBuilder;
    }
}
