/*
 * Stand-in for durdinapps.rxfirebase2.RxFirebaseFunctions (RxFirebase 2, not served here).
 */
package durdinapps.rxfirebase2;

import androidx.annotation.NonNull;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import io.reactivex.Single;

/**
 * Calls the named function without data, emitting its result or error.
 */
public class RxFirebaseFunctions {

    private RxFirebaseFunctions() {
    }

    @NonNull
    public static Single<HttpsCallableResult> getHttpsCallable(@NonNull FirebaseFunctions functions, @NonNull String name) {
        return Single.create(emitter -> functions.getHttpsCallable(name).call()
                .addOnSuccessListener(emitter::onSuccess)
                .addOnFailureListener(emitter::onError));
    }
}
