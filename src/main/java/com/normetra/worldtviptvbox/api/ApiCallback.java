package com.normetra.worldtviptvbox.api;

/**
 * Receives the licence panel's reply to ApiRequest.execute on the main thread. A request that
 * fails arrives in onJsonResponse with success false.
 */
public interface ApiCallback<T> {
    /**
     * check is the reply kind; on failure, response holds the exception message instead of a body.
     */
    void onJsonResponse(T response, int check, boolean success);

    void onError(int errorCode);
}
