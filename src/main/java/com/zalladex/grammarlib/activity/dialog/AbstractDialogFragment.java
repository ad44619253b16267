package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

/**
 * Common base of the app's dialog fragments: a double-click guard timestamp, the host activity as
 * message listener, and a callback for when the dialog is closed.
 */
public abstract class AbstractDialogFragment extends DialogFragment {

    public interface OnFragmentClosedListener {
        void onClosed();
    }

    // info about double clicks
    protected long mLastClickTime = 0;

    /**
     * The host activity, when it implements OnFragmentInteractionListener; null otherwise.
     */
    protected OnFragmentInteractionListener listener;

    /**
     * This may be null. It is set only through setOnFragmentClosedListener.
     */
    protected OnFragmentClosedListener onFragmentClosedListener;

    public void setOnFragmentClosedListener(OnFragmentClosedListener onFragmentClosedListener) {
        this.onFragmentClosedListener = onFragmentClosedListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, so subclasses must
        // check it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the activity after detaching.
        listener = null;
    }
}
