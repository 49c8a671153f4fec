package com.normetra.worldtviptvbox.view.interfaces;

/** Progress and messages of the saved-account list. */
public interface AdapterListener {
    void showProgress();

    void hideProgress();

    /**
     * This is separate from onFailureMessage, so implementers have to handle both kinds of
     * message.
     */
    void onErrorMessage(String error);

    void onFailureMessage(String message);

    void onInfoMessage(String message);
}
