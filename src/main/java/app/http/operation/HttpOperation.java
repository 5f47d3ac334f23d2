/*
 * Collects a serializer, a deserializer, headers and policies, then turns them into an
 * ExecutableOperation. Both the serializer and the deserializer must be set before build, which
 * rejects either missing one. Headers are edited in place through the returned builder.
 */
package app.http.operation;

public final class HttpOperation {
    private final OperationPolicies policies = new OperationPolicies();

    private final OperationHeaders.Builder headers = new OperationHeaders.Builder();

    private RequestSerializer serializer;

    private ResponseDeserializer deserializer;

    /**
     * Every operation built from this holder receives the same policies instance.
     */
    public final ExecutableOperation build() {
        if (serializer == null) {
            throw new IllegalArgumentException("SdkHttpOperation.serializer must not be null".toString());
        }

        if (deserializer == null) {
            throw new IllegalArgumentException("SdkHttpOperation.deserializer must not be null".toString());
        }

        return new ExecutableOperation(
                this.policies,
                this.headers.build(),
                serializer,
                deserializer
        );
    }

    /**
     * Returns the live builder rather than a copy, so edits show up in the next build.
     */
    public final OperationHeaders.Builder getHeaders() {
        return this.headers;
    }

    public final void setSerializer(final RequestSerializer serializer) {
        this.serializer = serializer;
    }

    public final void setDeserializer(final ResponseDeserializer deserializer) {
        this.deserializer = deserializer;
    }
}
