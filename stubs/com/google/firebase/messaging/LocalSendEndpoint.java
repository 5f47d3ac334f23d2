/*
 * Not part of firebase-messaging: a small local replacement of the FCM legacy HTTP send endpoint
 * (POST <url> with "Authorization: key=<server key>" and a JSON body {to, data, ...}), which the
 * comments' FcmNotificationSender calls at the address stored in the database under fcm/postUrl
 * (the database stand-in starts it with its admin data, see AdminData). It listens on the loopback
 * interface at a free port. A message to "/topics/<name>" is handed, as the real client would, to
 * the running app's (ActivityThread.currentApplication()) messaging service, the service declared
 * for com.google.firebase.MESSAGING_EVENT, when this device is subscribed to that topic; its data
 * become the RemoteMessage's data.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class LocalSendEndpoint {

    private final String serverKey;
    private final HttpServer server;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong messageIds = new AtomicLong(System.currentTimeMillis());

    private LocalSendEndpoint(String serverKey) throws IOException {
        this.serverKey = serverKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fcm/send", this::handle);
        server.start();
    }

    /** Starts an endpoint that accepts requests carrying this server key. */
    public static LocalSendEndpoint start(String serverKey) throws IOException {
        return new LocalSendEndpoint(serverKey);
    }

    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/fcm/send";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "{\"error\":\"MethodNotAllowed\"}");
                return;
            }
            if (!("key=" + serverKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                respond(exchange, 401, "{\"error\":\"InvalidKey\"}");
                return;
            }
            JSONObject body;
            try {
                body = new JSONObject(readAll(exchange.getRequestBody()));
            } catch (JSONException e) {
                respond(exchange, 400, "{\"error\":\"InvalidJson\"}");
                return;
            }
            String to = body.optString("to", "");
            if (!to.startsWith("/topics/")) {
                respond(exchange, 200, "{\"failure\":1,\"results\":[{\"error\":\"InvalidRegistration\"}]}");
                return;
            }
            long id = messageIds.incrementAndGet();
            JSONObject data = body.optJSONObject("data");
            mainHandler.post(() -> deliver(to, data, id));
            respond(exchange, 200, "{\"message_id\":" + id + "}");
        } finally {
            exchange.close();
        }
    }

    private void deliver(String topic, JSONObject data, long id) {
        if (!FirebaseMessaging.getInstance().isSubscribed(topic)) return;
        Context context = ActivityThread.currentApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) return;
        intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
        intent.putExtra("from", topic);
        intent.putExtra("google.message_id", String.valueOf(id));
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, data.optString(key));
            }
        }
        context.startService(intent);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
