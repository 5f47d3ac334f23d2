/*
 * Stand-in for the app's Cloud Functions (the server side of com.google.firebase:firebase-functions,
 * not served here): every callable the app calls, computed from the in-process database.
 *   getTime            -> the server time in ms.
 *   getUserVideoList   {listOfUser}: the user's uploads (uploads/<uid>/<id>), each with the details of
 *                      videos/<id> once published or uploadRequests/<id> while pending, its status,
 *                      key and videoUserKey (= id) and likes (children of likes/videos/<id>).
 *   getRecommendations {userId, pinVideoId?, recommendationLimit?, recommendedVideos?}: published
 *                      videos (videos/<id>) as {id, likes, ...fields}: the pinned one first, then the
 *                      most liked and newest, leaving out those already recommended; 10 unless limited.
 *   getAffiliateImage  {url}: {imageUrl, sourceUrl} of the published affiliation whose affiliateLink is url.
 *   sendOtp            {phoneNumber}: keeps a 6-digit code for 5 minutes at otpCodes/<phone> (logged
 *                      under tag "sendOtp", as the SMS it stands for) and answers {success, message}.
 *   verifyOtp          {phoneNumber, otp}: a matching code is used up and answered with
 *                      {success: true, customToken} for FirebaseAuth.signInWithCustomToken.
 */
package com.google.firebase.functions;

import android.util.Base64;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Callables {

    private static final long OTP_LIFETIME_MS = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Callables() {
    }

    static Object run(String name, Object data) throws FirebaseFunctionsException {
        Map<?, ?> args = data instanceof Map ? (Map<?, ?>) data : Collections.emptyMap();
        switch (name) {
            case "getTime":
                // Answers with this process's own clock, so the result is the device time rather
                // than the time of a separate server.
                return System.currentTimeMillis();
            case "getUserVideoList":
                return userVideoList(text(args.get("listOfUser")));
            case "getRecommendations":
                return recommendations(text(args.get("pinVideoId")), args.get("recommendationLimit"), args.get("recommendedVideos"));
            case "getAffiliateImage":
                return affiliateImage(text(args.get("url")));
            case "sendOtp":
                return sendOtp(text(args.get("phoneNumber")));
            case "verifyOtp":
                return verifyOtp(text(args.get("phoneNumber")), text(args.get("otp")));
            default:
                throw new FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
    }

    // ---------------------------------------------------------------- videos

    private static List<Object> userVideoList(String uid) throws FirebaseFunctionsException {
        if (uid == null || uid.isEmpty()) throw invalid("listOfUser is required");
        List<Object> list = new ArrayList<>();
        for (DataSnapshot upload : read(db().child("uploads").child(uid)).getChildren()) {
            String id = upload.getKey();
            DataSnapshot published = read(db().child("videos").child(id));
            DataSnapshot details = published.exists() ? published : read(db().child("uploadRequests").child(id));
            Map<String, Object> item = fields(details);
            item.putAll(fields(upload));
            item.put("key", id);
            item.put("videoUserKey", id);
            if (!item.containsKey("creatorId")) item.put("creatorId", uid);
            item.put("likes", likes(id));
            list.add(0, item);
        }
        return list;
    }

    private static List<Object> recommendations(String pinVideoId, Object limitArg, Object seenArg) {
        int limit = limitArg instanceof Number ? ((Number) limitArg).intValue() : 10;
        Collection<?> seen = seenArg instanceof Collection ? (Collection<?>) seenArg : Collections.emptyList();
        List<Map<String, Object>> videos = new ArrayList<>();
        Map<String, Object> pinned = null;
        for (DataSnapshot video : read(db().child("videos")).getChildren()) {
            Map<String, Object> item = fields(video);
            item.put("id", video.getKey());
            item.put("likes", likes(video.getKey()));
            if (video.getKey().equals(pinVideoId)) pinned = item;
            else if (!seen.contains(video.getKey())) videos.add(item);
        }
        videos.sort((a, b) -> {
            int byLikes = Integer.compare((Integer) b.get("likes"), (Integer) a.get("likes"));
            return byLikes != 0 ? byLikes : ((String) b.get("id")).compareTo((String) a.get("id"));
        });
        if (pinned != null) videos.add(0, pinned);
        return new ArrayList<>(videos.subList(0, Math.min(Math.max(limit, 0), videos.size())));
    }

    private static Map<String, Object> affiliateImage(String url) throws FirebaseFunctionsException {
        for (DataSnapshot video : read(db().child("videos")).getChildren()) {
            DataSnapshot affiliation = video.child("affiliation");
            Object link = affiliation.child("affiliateLink").getValue();
            Object image = affiliation.child("affiliateImg").getValue();
            if (url != null && url.equals(link) && image instanceof String && !((String) image).isEmpty()) {
                Map<String, Object> result = new HashMap<>();
                result.put("imageUrl", image);
                result.put("sourceUrl", link);
                return result;
            }
        }
        throw new FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND, null);
    }

    private static int likes(String videoId) {
        return (int) read(db().child("likes").child("videos").child(videoId)).getChildrenCount();
    }

    // ---------------------------------------------------------------- sign-in

    private static Map<String, Object> sendOtp(String phone) {
        Map<String, Object> result = new HashMap<>();
        if (phone == null || !phone.matches("\\+[1-9][0-9]{6,14}")) {
            result.put("success", false);
            result.put("message", "Invalid phone number");
            return result;
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1_000_000));
        Map<String, Object> entry = new HashMap<>();
        entry.put("code", code);
        entry.put("expiresAt", System.currentTimeMillis() + OTP_LIFETIME_MS);
        db().child("otpCodes").child(phone).setValue(entry);
        Log.i("sendOtp", "Verification code for " + phone + ": " + code);
        result.put("success", true);
        result.put("message", "OTP sent");
        return result;
    }

    private static Map<String, Object> verifyOtp(String phone, String otp) {
        Map<String, Object> result = new HashMap<>();
        if (phone == null || phone.isEmpty() || phone.contains(".") || otp == null) {
            result.put("success", false);
            result.put("message", "Invalid request");
            return result;
        }
        DatabaseReference ref = db().child("otpCodes").child(phone);
        DataSnapshot entry = read(ref);
        Object expiresAt = entry.child("expiresAt").getValue();
        boolean valid = otp.equals(entry.child("code").getValue())
                && expiresAt instanceof Long && (Long) expiresAt > System.currentTimeMillis();
        if (!valid) {
            result.put("success", false);
            result.put("message", "Invalid or expired code");
            return result;
        }
        ref.removeValue();
        result.put("success", true);
        result.put("customToken", customToken(uidFor(phone), phone));
        return result;
    }

    /** An unsigned custom token (header.payload.) as the Auth emulator accepts: {"uid", "claims": {"phone_number"}}. */
    private static String customToken(String uid, String phone) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject().put("uid", uid)
                    .put("claims", new JSONObject().put("phone_number", phone))
                    .put("iat", System.currentTimeMillis() / 1000);
            // Real custom tokens are RS256-signed with a service account key and also carry iss,
            // sub, aud and exp; this one has an empty signature part and only uid, claims and iat.
            return encode(header) + "." + encode(payload) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The same uid the phone sign-in of FirebaseAuth gives this number. */
    private static String uidFor(String phone) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(phone.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The database stand-in answers get() at once, so its result can be read directly. */
    private static DataSnapshot read(DatabaseReference ref) {
        return ref.get().getResult();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        return value instanceof Map ? new LinkedHashMap<>((Map<String, Object>) value) : new LinkedHashMap<>();
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private static FirebaseFunctionsException invalid(String message) {
        return new FirebaseFunctionsException(message, FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
    }

    /** A value as it comes out of the JSON wire format: whole numbers as Integer when they fit, else Long. */
    @SuppressWarnings("unchecked")
    static Object wire(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                out.put(String.valueOf(e.getKey()), wire(e.getValue()));
            }
            return out;
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<Object>) value) out.add(wire(o));
            return out;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            long l = ((Number) value).longValue();
            return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : (Object) l;
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        return value;
    }
}
