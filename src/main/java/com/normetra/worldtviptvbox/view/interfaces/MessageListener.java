package com.normetra.worldtviptvbox.view.interfaces;

import com.normetra.worldtviptvbox.model.callback.ApiResponse;

import java.util.ArrayList;

/**
 * Receives ServerLoader's answers on the main thread; updateResponse holds the servers not yet
 * tried.
 */
public interface MessageListener {
    void showProgress();

    void hideProgress();

    void showError(String error);

    void onLoginResponse(ApiResponse responseObj, String requestName, ArrayList<String> updateResponse);

    void onPortalLogin(ApiResponse responseObj, String theUsername, int retry, ArrayList<String> updateResponse);

    /**
     * Both portal outcomes carry the servers not yet tried, so after an error the listener can go
     * on to the next one.
     */
    void onPortalError(ArrayList<String> updateResponse, String message);

    void onPortalResult(ArrayList<String> updateResponse, String message);
}
