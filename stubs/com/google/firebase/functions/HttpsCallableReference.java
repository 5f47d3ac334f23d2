/*
 * Stand-in for com.google.firebase.functions.HttpsCallableReference (firebase-functions, not served
 * here). The data goes through the same JSON value rules as the real wire format (whole numbers that
 * fit come back as Integer, larger ones as Long); listeners of the returned task run on the main thread.
 */
package com.google.firebase.functions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    @NonNull
    public Task<HttpsCallableResult> call() {
        return call(null);
    }

    @NonNull
    public Task<HttpsCallableResult> call(@Nullable Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        try {
            Object result = Callables.run(name, Callables.wire(data));
            source.setResult(new HttpsCallableResult(Callables.wire(result)));
        } catch (FirebaseFunctionsException e) {
            source.setException(e);
        } catch (RuntimeException e) {
            source.setException(new FirebaseFunctionsException("INTERNAL", FirebaseFunctionsException.Code.INTERNAL, e));
        }
        return source.getTask();
    }
}
