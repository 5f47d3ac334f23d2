/*
 * Collects a serializer, a deserializer, headers and policies, then turns them into an
 * SdkHttpOperation. Both the serializer and the deserializer must be set before build, which
 * rejects either missing one. Headers are edited in place through the returned builder.
 */
package app.http.operation;

import aws.smithy.kotlin.runtime.http.operation.HttpDeserialize;
import aws.smithy.kotlin.runtime.http.operation.HttpOperationContext;
import aws.smithy.kotlin.runtime.http.operation.HttpSerialize;
import aws.smithy.kotlin.runtime.http.operation.SdkHttpOperation;
import aws.smithy.kotlin.runtime.http.operation.SdkOperationExecution;

public final class HttpOperation {
    private final SdkOperationExecution policies = new SdkOperationExecution();

    private final HttpOperationContext.Builder headers = new HttpOperationContext.Builder();

    private HttpSerialize serializer;

    private HttpDeserialize deserializer;

    /**
     * Every operation built from this holder receives the same policies instance.
     */
    public final SdkHttpOperation build() {
        if (serializer == null) {
            throw new IllegalArgumentException("SdkHttpOperation.serializer must not be null".toString());
        }

        if (deserializer == null) {
            throw new IllegalArgumentException("SdkHttpOperation.deserializer must not be null".toString());
        }

        return new SdkHttpOperation(
                this.policies,
                this.headers.build(),
                serializer,
                deserializer
        );
    }

    /**
     * Returns the live builder rather than a copy, so edits show up in the next build.
     */
    public final HttpOperationContext.Builder getHeaders() {
        return this.headers;
    }

    public final void setSerializer(final HttpSerialize serializer) {
        this.serializer = serializer;
    }

    public final void setDeserializer(final HttpDeserialize deserializer) {
        this.deserializer = deserializer;
    }
}
