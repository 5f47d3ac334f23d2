package com.devlomi.fireapp.cck.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;

/**
 * A content provider for tests: picked files as content:// URIs, as a picker or the cropper hands
 * them over. A video also answers as a file descriptor, which gives only its length.
 */
public class PickedFiles extends ContentProvider {
    static final String AUTHORITY = "test.picked";

    /** Answers the content URI of a picked file of the given size; its bytes are read as a stream. */
    static Uri create(Context context, String name, int size) {
        Robolectric.setupContentProvider(PickedFiles.class, AUTHORITY);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name + "?size=" + size);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[size]));
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (!uri.getPath().endsWith(".mp4")) throw new FileNotFoundException("read it as a stream");
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.class.getConstructor(FileDescriptor.class)
                    .newInstance(new FileDescriptor());
            return new AssetFileDescriptor(fd, 0, Long.parseLong(uri.getQueryParameter("size")));
        } catch (ReflectiveOperationException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] a) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String s, String[] a) {
        return 0;
    }
}
