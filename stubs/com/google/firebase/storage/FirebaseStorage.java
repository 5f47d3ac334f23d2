/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage, not served here): the
 * bucket is a folder of this machine, <java.io.tmpdir>/firebase-storage/<bucket> unless the system
 * property "firebase.storage.dir" names another folder. Download URLs are file:// URLs into it.
 * The bucket holds from the start the admin's placeholder images, shipped beside this file under
 * bucket/ (see com.google.firebase.database.AdminData).
 */
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FirebaseStorage {

    private static final String BUCKET = "fireapp.appspot.com";
    private static final String[] SHIPPED = {"defaults/user.png", "defaults/group.png"};
    private static FirebaseStorage instance;

    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    @NonNull
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String dir = System.getProperty("firebase.storage.dir");
            // The real client takes its bucket from the app's Firebase options and talks to Cloud
            // Storage; here the bucket name is fixed and objects are local files.
            File base = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
            instance = new FirebaseStorage(new File(base, BUCKET).getAbsoluteFile());
            // Unlike the real client, the first getInstance writes objects itself, replacing any
            // files at those paths.
            instance.putShipped();
        }
        return instance;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Accepts gs://bucket/path, this stand-in's file:// download URLs and https download URLs (.../o/path). */
    @NonNull
    public StorageReference getReferenceFromUrl(@NonNull String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("gs".equals(scheme)) {
            if (!BUCKET.equals(uri.getAuthority())) {
                throw new IllegalArgumentException("The supplied bucketname does not match the storage bucket of the current instance.");
            }
            return getReference().child(uri.getPath() == null ? "" : uri.getPath());
        }
        if ("file".equals(scheme) && uri.getPath() != null && uri.getPath().startsWith(root.getPath() + "/")) {
            return getReference().child(uri.getPath().substring(root.getPath().length() + 1));
        }
        if (("http".equals(scheme) || "https".equals(scheme)) && uri.getPath() != null && uri.getPath().contains("/o/")) {
            String path = uri.getPath();
            return getReference().child(path.substring(path.indexOf("/o/") + 3));
        }
        throw new IllegalArgumentException("Firebase Storage URLs must point to an object in your Storage Bucket. Please obtain a URL using the Firebase Console or getDownloadUrl().");
    }

    private void putShipped() {
        for (String path : SHIPPED) {
            File file = new File(root, path);
            try (InputStream in = FirebaseStorage.class.getResourceAsStream("bucket/" + path)) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    String bucket() {
        return BUCKET;
    }
}
