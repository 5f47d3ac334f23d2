/*
 * Stateless serializer, shared through INSTANCE, that always returns a blank request builder.
 * serialize still casts its input to Unit, so a non-Unit argument fails with
 * ClassCastException before the input is ignored.
 */
package app.http.operation;

import aws.smithy.kotlin.runtime.http.request.HttpRequestBuilder;
import client.options.ClientOptions;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class EmptyRequestSerializer implements RequestSerializer {
    public static final EmptyRequestSerializer INSTANCE = new EmptyRequestSerializer();

    private EmptyRequestSerializer() {}

    @Override
    public Object serialize(final ClientOptions options, final Object request, final Continuation metadata) {
        return createRequest(options, (Unit) request, metadata);
    }

    public Object createRequest(final ClientOptions options, final Unit requestBase, final Continuation metadata) {
        return new HttpRequestBuilder();
    }
}
