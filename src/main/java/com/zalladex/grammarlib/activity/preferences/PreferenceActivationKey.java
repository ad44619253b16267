/*
 * A preference that opens a dialog built from the activation-key layout. Each constructor clears
 * the negative button text, so the dialog shows no cancel button.
 */
package com.zalladex.grammarlib.activity.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.zalladex.grammarlib.R;

public class PreferenceActivationKey extends DialogPreference {

    public PreferenceActivationKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Each constructor chains to a different super constructor, so each one must clear the
        // negative button on its own.
        setNegativeButtonText(null);
    }

    public PreferenceActivationKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNegativeButtonText(null);
    }

    public PreferenceActivationKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNegativeButtonText(null);
    }

    public PreferenceActivationKey(Context context) {
        super(context);
        setNegativeButtonText(null);
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.preference_activation_key;
    }

}
