/*
 * Stand-in for the microblog SDK's asynchronous request runner. Written from its caller,
 * com.X.android.xppt.ui.OAuthActivity. It really sends the request over HTTP
 * (java.net.HttpURLConnection) on a thread of its own: the parameters plus access_token as an
 * application/x-www-form-urlencoded form, or, when the parameters hold "pic" (a file path), as
 * multipart/form-data with the file as part "pic". HTTP 200 calls onComplete(); anything else
 * calls onError with the "error" field of the JSON error body, or the body, or the
 * IOException's message.
 */
package com.microblog.api;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AsyncApiRunner {
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final MicroblogSession session;

    public AsyncApiRunner(MicroblogSession session) {
        this.session = session;
    }

    /**
     * Builds the request (reading the picture file) and sends it on a new thread, and reports to
     * the listener from that thread.
     */
    public void request(Context context, final String url, final ApiParameters params,
            final String method, final ApiRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    ApiParameters all = withToken(params);
                    if (all.getValue("pic") != null) {
                        String boundary = "----microblog" + Long.toHexString(System.nanoTime());
                        error = send(url, method, "multipart/form-data; boundary=" + boundary, multipart(all, boundary));
                    } else {
                        error = send(url, method, "application/x-www-form-urlencoded; charset=UTF-8",
                                urlEncoded(all).getBytes(StandardCharsets.UTF_8));
                    }
                } catch (IOException ex) {
                    error = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
                }
                if (error == null) {
                    listener.onComplete();
                } else {
                    listener.onError(new ApiException(error));
                }
            }
        }, "AsyncApiRunner").start();
    }

    /** Returns null on HTTP 200, otherwise the error text. */
    private static String send(String url, String method, String contentType, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // No streaming mode: in it, HttpURLConnection drops the body of a 401 answer.
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                readAll(connection.getInputStream());
                return null;
            }
            return errorText(readAll(connection.getErrorStream()), code);
        } catch (IOException ex) {
            return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private ApiParameters withToken(ApiParameters params) {
        ApiParameters all = new ApiParameters();
        for (int i = 0; i < params.size(); i++) {
            all.add(params.getKey(i), params.getValue(i));
        }
        String token = session == null ? null : session.getAccessToken();
        if (token != null) {
            all.add("access_token", token);
        }
        return all;
    }

    /** The "error" field of a JSON error body, else the body, else "HTTP <code>". */
    private static String errorText(String body, int code) {
        if (body == null || body.trim().isEmpty()) {
            return "HTTP " + code;
        }
        try {
            String error = new JSONObject(body.trim()).optString("error", "");
            if (!error.isEmpty()) {
                return error;
            }
        } catch (Exception notJson) {
            // fall through to the body itself
        }
        return body;
    }

    private static String urlEncoded(ApiParameters params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(params.getKey(i), "UTF-8"));
            sb.append('=');
            String value = params.getValue(i);
            sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] multipart(ApiParameters params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < params.size(); i++) {
            String key = params.getKey(i);
            String value = params.getValue(i) == null ? "" : params.getValue(i);
            write(out, "--" + boundary + "\r\n");
            if ("pic".equals(key)) {
                File file = new File(value);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                write(out, "Content-Disposition: form-data; name=\"pic\"; filename=\""
                        + quote(file.getName()) + "\"\r\n");
                write(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                out.write(Files.readAllBytes(file.toPath()));
            } else {
                write(out, "Content-Disposition: form-data; name=\"" + quote(key) + "\"\r\n");
                write(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                write(out, value);
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "");
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
