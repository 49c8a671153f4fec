/*
 * Builds a URL-encoded form from the shared requestParams list and POSTs it to the panel address
 * on a new thread. It then posts the reply to the main looper, where one of the two execute
 * overloads hands it to an ApiCallback or a LoginView. Both overloads go through send, which reads
 * the address and copies the parameters on the calling thread, so what requestParams holds at the
 * moment of execute is what gets sent. fetch and accountUrl are static helpers usable on their
 * own; fetch blocks, so Android requires it to run off the main thread.
 */
package com.normetra.worldtviptvbox.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.webrequest.LoginView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends requestParams to the licence panel off the main thread and hands the reply back on the
 * main thread. The panel address is the "panel_url" setting, R.string.panel_url by default.
 */
public class ApiRequest {
    public static ApiRequest instance;
    /**
     * Shared by every ApiRequest: fill it before execute. send copies it, so clearing or refilling
     * it afterwards does not change a request already started.
     */
    public static ArrayList<Pair<String, String>> requestParams = new ArrayList<>();
    /** The reply kind of the one request sent here ("m=gu"), as the callers check it. */
    private static final int CHECK_USER = 1;
    private final Context context;

    /**
     * Lets send deliver its result to either kind of receiver.
     */
    private interface Reply {
        void deliver(String body, boolean success);
    }

    public ApiRequest(Context context) {
        this.context = context;
    }

    public static Pair<String, String> createParam(String name, String value) {
        return new Pair<>(name, value);
    }

    public void execute(final ApiCallback<String> callback) {
        send(new Reply() {
            @Override
            public void deliver(String body, boolean success) {
                callback.onJsonResponse(body, CHECK_USER, success);
            }
        });
    }

    public void execute(final LoginView<String> view) {
        send(new Reply() {
            @Override
            public void deliver(String body, boolean success) {
                view.handleLoginResponse(body, CHECK_USER, success);
            }
        });
    }

    private void send(final Reply reply) {
        // Read on each send, so a changed panel_url setting takes effect on the next request
        // without a restart.
        final String panelUrl = context.getSharedPreferences("panel_url", Context.MODE_PRIVATE)
                .getString("panel_url", context.getString(R.string.panel_url));
        final ArrayList<Pair<String, String>> params = new ArrayList<>(requestParams);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                boolean success;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Pair<String, String> param : params) {
                        // Joins name=value pairs with &, each side UTF-8 URL-encoded: ("m","gu")
                        // and ("k","a b") give m=gu&k=a+b. A null value is sent as the text null.
                        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.first, "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(param.second), "UTF-8"));
                    }
                    // The form here is never null, so fetch sends a POST, with an empty body when
                    // requestParams was empty.
                    body = fetch(new URL(panelUrl), form.toString());
                    success = true;
                } catch (IOException e) {
                    // Any IOException, including a malformed URL or an HTTP error status raised by
                    // getInputStream, ends as success false. The body is then the exception
                    // message, or the text null when it has none.
                    body = String.valueOf(e.getMessage());
                    success = false;
                }
                final String replyBody = body;
                final boolean replySuccess = success;
                // The receivers are called on the main thread, so they can update views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reply.deliver(replyBody, replySuccess);
                    }
                });
            }
        }).start();
    }

    /** The address of an IPTV server's script for an account: server/script?username=…&password=…. */
    public static String accountUrl(String server, String script, String username, String password) throws IOException {
        return server + (server.endsWith("/") ? "" : "/") + script + "?username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
    }

    /** The body of a GET of url, or of a form POST when form is not null. */
    public static String fetch(URL url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Ten-second limits on connecting and on each read, so a stalled server ends in a timeout
        // IOException instead of a hung thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (form != null) {
                // Enabling output makes HttpURLConnection send a POST; without a form the request
                // stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads to end of stream and decodes once at the end, so a UTF-8 character split
            // between two reads is not broken.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs after success and after any exception, releasing the connection either way.
            connection.disconnect();
        }
    }
}
