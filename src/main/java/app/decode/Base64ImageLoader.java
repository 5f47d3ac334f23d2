/*
 * Glide model loader for the app's thumbnails: Base64 image text (MediaUtils.encodeBase64, as kept
 * in user, group, status and message records) handed to Glide as a String. Text that is a URL, URI
 * or path is left to Glide's own loaders.
 */
package app.decode;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

public class Base64ImageLoader implements ModelLoader<String, InputStream> {

    /** Only Base64 characters: a URL, URI or file path has a ':', '.', '-' or '_' that Base64 lacks. */
    private static final Pattern BASE64 = Pattern.compile("[A-Za-z0-9+/\\s]{16,}=*");

    @Override
    public boolean handles(@NonNull String model) {
        return BASE64.matcher(model).matches();
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(model), new Fetcher(model));
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final String text;

        Fetcher(String text) {
            this.text = text;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                callback.onDataReady(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            } catch (IllegalArgumentException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new Base64ImageLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
