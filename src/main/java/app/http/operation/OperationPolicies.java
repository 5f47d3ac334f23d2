/*
 * Groups four separate middleware pipelines for timeout, retry, backoff and logging, each created
 * once and never replaced. The getters return the live pipelines, so callers configure them by
 * changing the returned objects rather than assigning new ones.
 */
package app.http.operation;

import middleware.MiddlewarePipeline;

public final class OperationPolicies {
    private final MiddlewarePipeline timeoutPolicy = new MiddlewarePipeline();

    private final MiddlewarePipeline retryPolicy = new MiddlewarePipeline();

    private final MiddlewarePipeline backoffPolicy = new MiddlewarePipeline();

    private final MiddlewarePipeline loggingPolicy = new MiddlewarePipeline();

    public final MiddlewarePipeline getBackoffPolicy() {
        return this.backoffPolicy;
    }

    public final MiddlewarePipeline getTimeoutPolicy() {
        return this.timeoutPolicy;
    }

    public final MiddlewarePipeline getRetryPolicy() {
        return this.retryPolicy;
    }

    public final MiddlewarePipeline getLoggingPolicy() {
        return this.loggingPolicy;
    }
}
