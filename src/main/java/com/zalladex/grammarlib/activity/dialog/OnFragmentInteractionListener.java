package com.zalladex.grammarlib.activity.dialog;

/**
 * Receives tagged messages sent from fragments.
 */
public interface OnFragmentInteractionListener {
    /**
     * TAG identifies the sender; the type of data depends on that tag.
     */
    void onFragmentMessage(String TAG, Object data);
}
