/*
 * Stand-in for com.firebase.ui.database.FirebaseRecyclerOptions (FirebaseUI firebase-ui-database; the
 * served artifact cannot be resolved here because its POM imports the unserved Firebase BOM): the
 * query whose children become the rows, and the model class each child is read as.
 */
package com.firebase.ui.database;

import androidx.annotation.NonNull;

import com.google.firebase.database.Query;

public final class FirebaseRecyclerOptions<T> {

    final Query query;
    final Class<T> modelClass;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public static final class Builder<T> {

        private Query query;
        private Class<T> modelClass;

        @NonNull
        public Builder<T> setQuery(@NonNull Query query, @NonNull Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        @NonNull
        public FirebaseRecyclerOptions<T> build() {
            if (query == null) throw new IllegalStateException("Snapshot array cannot be null. Call setQuery or setSnapshotArray.");
            return new FirebaseRecyclerOptions<>(query, modelClass);
        }
    }
}
