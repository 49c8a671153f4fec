package com.normetra.worldtviptvbox.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.normetra.worldtviptvbox.api.ApiRequest;
import com.normetra.worldtviptvbox.model.callback.ApiResponse;
import com.normetra.worldtviptvbox.webrequest.LoginView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;

/**
 * Logs a saved account in at the server the list saved under loginPrefsserverurl/serverUrlMAG,
 * off the main thread. On the main thread the view gets onLoginResponse(reply, "validateLogin"),
 * with a null reply when the server's answer is not a JSON object, or onConnectionFailed when the
 * server can't be reached.
 */
public class LoginRequester {
    private final LoginView<String> view;
    private final Context context;

    public LoginRequester(LoginView<String> view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void login(final String username, final String password) {
        // The server is read when login is called, not when the thread runs, so a later change to
        // the preference does not affect this request.
        final String server = context.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE).getString("serverUrlMAG", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = null;
                boolean reached = true;
                try {
                    // new URL throws MalformedURLException, which is an IOException. A bad saved
                    // server therefore reports as a failed connection, not as a null reply.
                    response = new ApiResponse(new JSONObject(ApiRequest.fetch(new URL(ApiRequest.accountUrl(server, "player_api.php", username, password)), null)));
                } catch (IOException e) {
                    reached = false;
                } catch (JSONException e) {
                    // Reached, but nothing usable: the reply stays null.
                }
                final ApiResponse reply = response;
                final boolean connected = reached;
                // The Handler is bound to the main looper, so the view is only touched on the main
                // thread. It works from this worker thread, which has no Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            view.onLoginResponse(reply, "validateLogin");
                        } else {
                            // 0 is the only code this class ever passes.
                            view.onConnectionFailed(0);
                        }
                    }
                });
            }
        }).start();
    }
}
