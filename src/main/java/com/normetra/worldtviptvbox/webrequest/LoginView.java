package com.normetra.worldtviptvbox.webrequest;

import com.normetra.worldtviptvbox.model.callback.ApiResponse;

/**
 * The two steps of a saved-account login: the licence panel's reply (ApiRequest) arrives in
 * handleLoginResponse, the server's in onLoginResponse or onConnectionFailed (LoginRequester).
 */
public interface LoginView<T> {
    /**
     * This is the first step: the server's reply in onLoginResponse or onConnectionFailed only
     * follows this one.
     */
    void handleLoginResponse(T response, int check, boolean success);

    void onLoginResponse(ApiResponse response, String requestName);

    void onConnectionFailed(int code);
}
