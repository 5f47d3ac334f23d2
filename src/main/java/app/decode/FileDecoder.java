/*
 * Decoder for File sources that accepts every file and wraps it in a new FileResource, with no
 * decoding step.
 */
package app.decode;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

public class FileDecoder implements ResourceDecoder<File, File> {

    @Override
    public boolean handles(@NonNull File source, @NonNull Options options) {
        return acceptsFile(source, options);
    }

    @Override
    public Resource<File> decode(File source, int width, int height, @NonNull Options options) {
        return decodeFile(source, width, height, options);
    }

    /**
     * The width, height and options arguments are never read, so every call gives the same kind of
     * result for a given file.
     */
    public Resource<File> decodeFile(File file, int width, int height, Options options) {
        return new FileResource(file);
    }

    public boolean acceptsFile(File file, Options options) {
        // Always true, so handles never turns away a file under any options.
        return true;
    }
}
