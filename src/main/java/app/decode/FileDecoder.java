/*
 * Decoder for File sources that accepts every file and wraps it in a new FileResource, with no
 * decoding step.
 */
package app.decode;

import androidx.annotation.NonNull;

import decoding.DecodeOptions;
import decoding.Decoder;

import engine.DecodedResource;

import java.io.File;

public class FileDecoder implements Decoder<File, File> {

    @Override
    public boolean handles(@NonNull File source, @NonNull DecodeOptions options) {
        return acceptsFile(source, options);
    }

    @Override
    public DecodedResource<File> decode(File source, int width, int height, @NonNull DecodeOptions options) {
        return decodeFile(source, width, height, options);
    }

    /**
     * The width, height and options arguments are never read, so every call gives the same kind of
     * result for a given file.
     */
    public DecodedResource<File> decodeFile(File file, int width, int height, DecodeOptions options) {
        return new FileResource(file);
    }

    public boolean acceptsFile(File file, DecodeOptions options) {
        // Always true, so handles never turns away a file under any options.
        return true;
    }
}
