package com.normetra.worldtviptvbox.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.normetra.worldtviptvbox.api.ApiRequest;
import com.normetra.worldtviptvbox.model.callback.ApiResponse;
import com.normetra.worldtviptvbox.view.interfaces.MessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Logs in at the server saved under loginPrefsserverurl/serverUrlMAG through its player API, off
 * the main thread. The listener gets the reply with the servers not yet tried: onLoginResponse
 * (onPortalLogin for the stored-portal retry), onPortalError when the server can't be reached,
 * onPortalResult when its reply is not a JSON object.
 */
public class ServerLoader {
    private final MessageListener listener;
    private final Context context;

    public ServerLoader(MessageListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void load(String username, String password, ArrayList<String> urls) throws IOException {
        // First login: a non-null reply goes to onLoginResponse.
        login(username, password, urls, false, 0);
    }

    public void load(String username, String password, ArrayList<String> urls, int retry) {
        // Stored-portal retry: retry is handed back unchanged to onPortalLogin.
        login(username, password, urls, true, retry);
    }

    private void login(final String username, final String password, final ArrayList<String> urls, final boolean storedPortal, final int retry) {
        // Read when login is called, not when the thread runs.
        final String server = context.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE).getString("serverUrlMAG", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = null;
                String error = null;
                try {
                    response = new ApiResponse(new JSONObject(ApiRequest.fetch(new URL(ApiRequest.accountUrl(server, "player_api.php", username, password)), null)));
                } catch (IOException e) {
                    // String.valueOf turns a null message into "null". An unreachable server
                    // therefore always gets a non-null error and never falls through to
                    // onPortalResult.
                    error = String.valueOf(e.getMessage());
                } catch (JSONException e) {
                    // Reached, but nothing usable: error stays null.
                }
                final ApiResponse reply = response;
                final String message = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any reply takes precedence over the error checks. urls is always passed
                        // back unchanged, so the listener can try the servers left.
                        if (reply != null && storedPortal) {
                            listener.onPortalLogin(reply, username, retry, urls);
                        } else if (reply != null) {
                            listener.onLoginResponse(reply, "validateLogin", urls);
                        } else if (message != null) {
                            listener.onPortalError(urls, message);
                        } else {
                            listener.onPortalResult(urls, "");
                        }
                    }
                });
            }
        }).start();
    }
}
