/*
 * Not part of firebase-database: the data that the project's admin keeps on the real service and
 * that no app code writes. The database stand-in starts with it (tests put it back for a fresh
 * install): admin-data.json beside this file, where a gs:// value is stored as the download URL
 * of that object in the storage stand-in, and fcm/postUrl is the address of the LocalSendEndpoint
 * started, with fcm/fcmServerKey as its key, the first time the data is made.
 */
package com.google.firebase.database;

import com.google.firebase.messaging.LocalSendEndpoint;
import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AdminData {

    private static LocalSendEndpoint endpoint;

    private AdminData() {
    }

    /** The admin's data as maps of maps and values, to be written at the root. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> tree() {
        try (InputStream in = AdminData.class.getResourceAsStream("admin-data.json")) {
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) json.write(buffer, 0, n);
            Map<String, Object> tree = toMap(new JSONObject(json.toString(StandardCharsets.UTF_8.name())));
            Map<String, Object> fcm = (Map<String, Object>) tree.get("fcm");
            if (endpoint == null) endpoint = LocalSendEndpoint.start((String) fcm.get("fcmServerKey"));
            fcm.put("postUrl", endpoint.getUrl());
            return tree;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("admin-data.json could not be read", e);
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            } else if (value instanceof String && ((String) value).startsWith("gs://")) {
                value = FirebaseStorage.getInstance().getReferenceFromUrl((String) value).getDownloadUrl().getResult().toString();
            }
            map.put(key, value);
        }
        return map;
    }
}
