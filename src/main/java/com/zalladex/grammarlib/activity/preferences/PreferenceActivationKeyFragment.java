/*
 * Runs the activation-key dialog. Three containers (current key, key entry, no key) are switched
 * by showCurrentKeyInfo, showNoKeyInfo and showEnterKey, depending on whether ActivationKeyManager
 * holds a non-empty key. Button handlers lead to activateProduct, removeKey and refreshProduct.
 * For the server calls, a listener is registered on the manager before the request starts, so the
 * result redraws the dialog. All view fields are assigned in onBindDialogView, so every other
 * method depends on it having run first.
 */
package com.zalladex.grammarlib.activity.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.model.ActivationKey;
import com.zalladex.grammarlib.net.msg.ProductInfoResponse;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class PreferenceActivationKeyFragment extends PreferenceDialogFragmentCompat {

    TextView tCurrentKeyValidTill;
    TextView tCurrentKey;
    TextView tKeyError;

    RelativeLayout contCurrentKey;
    RelativeLayout contKeyEntry;
    RelativeLayout contNoKey;

    TextInputLayout eLabel;
    EditText eKey;
    Button bEnterKey;
    Button bActivateKey;
    Button bRemoveKey;
    Button bRemoveKeyDialog;
    Button bUpdateKey;

    /**
     * Fetched at construction and fetched again in onBindDialogView and activateProduct before
     * use.
     */
    ActivationKeyManager activationKeyManager = ActivationKeyManager.getInstance();

    /**
     * PreferenceDialogFragmentCompat reads the "key" argument to find the preference this dialog
     * belongs to.
     */
    public static PreferenceActivationKeyFragment newInstance(String key) {
        final PreferenceActivationKeyFragment
                fragment = new PreferenceActivationKeyFragment();
        final Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        activationKeyManager  = ActivationKeyManager.getInstance();

        ActivationKey key = activationKeyManager.getActivationKey();
        // A missing key object, a null key string and an empty string all count as having no key.
        boolean hasKey = true;
        if(key == null || key.getKey() == null || key.getKey().isEmpty()) {
            hasKey = false;
        }

        contCurrentKey = view.findViewById(R.id.ContCurrentKey);
        tCurrentKey = view.findViewById(R.id.TextCurrentKey);
        tCurrentKey.setTypeface(AppLib.typefaceNormal);
        tCurrentKeyValidTill = view.findViewById(R.id.TextCurrentKeyValidTill);
        tCurrentKeyValidTill.setTypeface(AppLib.typefaceLite);
        tKeyError = view.findViewById(R.id.TextKeyErrorMsg);
        tKeyError.setTypeface(AppLib.typefaceBold);

        contKeyEntry = view.findViewById(R.id.ContKeyEntry);
        eKey = view.findViewById(R.id.EditTextActivationKey);
        eKey.setTypeface(AppLib.typefaceNormal);
        TextView dialogMessage = view.findViewById(R.id.DialogMessage);
        dialogMessage.setTypeface(AppLib.typefaceLite);

        eLabel = view.findViewById(R.id.ContEditTextActivationKeyInput);

        bActivateKey = view.findViewById(R.id.ButtonActivateKey);
        bRemoveKey = view.findViewById(R.id.ButtonRemoveKey);

        bEnterKey = view.findViewById(R.id.ButtonEnterKey);
        bEnterKey.setTypeface(AppLib.typefaceBold);
        bEnterKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterKey(false);
            }
        });

        bActivateKey.setTypeface(AppLib.typefaceBold);
        bActivateKey.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tKeyError.setVisibility(View.GONE);
                String keyFromGui = eKey.getText().toString().trim();
                // Keys shorter than 10 characters after trimming are rejected locally, without any
                // network call.
                if(keyFromGui.length() < 10) {
                    tKeyError.setVisibility(View.VISIBLE);
                    tKeyError.setText(R.string.key_status_invalid);
                } else {
                    activateProduct(keyFromGui);
                }
            }
        });

        bRemoveKeyDialog = view.findViewById(R.id.ButtonRemoveKeyDialog);
        bRemoveKeyDialog.setTypeface(AppLib.typefaceBold);
        bRemoveKeyDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterKey(true);
            }
        });

        bRemoveKey.setTypeface(AppLib.typefaceBold);
        bRemoveKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKey();
            }
        });

        bUpdateKey = view.findViewById(R.id.ButtonUpdateKey);
        bUpdateKey.setTypeface(AppLib.typefaceBold);
        // This visibility is set again below, by whichever of showCurrentKeyInfo or showNoKeyInfo
        // runs.
        if(activationKeyManager.checkToShowUpdateProductButton()) {
            bUpdateKey.setVisibility(View.VISIBLE);
        }
        bUpdateKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshProduct();
            }
        });

        contNoKey = view.findViewById(R.id.ContNoKey);

        if(hasKey) {
            showCurrentKeyInfo(false);
        } else {
            showNoKeyInfo();
        }
    }

    /**
     * Nothing is saved on close; the buttons apply every change through the manager straight away.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {

    }

    private void activateProduct(String key) {
        // When offline, activation is not attempted, and the toast appears only while the activity
        // is still alive.
        if (HttpHelper.isConnected(getActivity())) {

            activationKeyManager = ActivationKeyManager.getInstance();
            // The listener is registered before activateKey so the server result has a handler. A
            // positive status is used directly as a string resource id for the error text, while
            // zero or below switches to the current-key view in just-activated mode.
            activationKeyManager.setOnActivateKeyOnServerListener(new ActivationKeyManager.OnActivateKeyOnServerListener() {
                @Override
                public void onActivated(int activationStatus) {
                    if(activationStatus > 0) {
                        tKeyError.setVisibility(View.VISIBLE);
                        tKeyError.setText(activationStatus);
                    } else {
                        showCurrentKeyInfo(true);
                    }

                }
            });
            activationKeyManager.activateKey(key);

        } else if (getActivity() != null && !getActivity().isFinishing()) {
            ToastHandler.showToast(getActivity(), getString(R.string.msg_no_net), Toast.LENGTH_SHORT);
        }
    }


    private void showCurrentKeyInfo(boolean justActivated) {
        contKeyEntry.setVisibility(View.GONE);
        contCurrentKey.setVisibility(View.VISIBLE);
        contNoKey.setVisibility(View.GONE);
        // Right after activation or an update, only the key details are shown, with no enter,
        // remove or update buttons.
        if(justActivated) {
            bEnterKey.setVisibility(View.GONE);
            bRemoveKeyDialog.setVisibility(View.GONE);
            bUpdateKey.setVisibility(View.GONE);
        } else {
            bEnterKey.setVisibility(View.VISIBLE);
            bRemoveKeyDialog.setVisibility(View.VISIBLE);
            bUpdateKey.setVisibility(View.VISIBLE);
        }

        // Called only when the manager holds a key, so getActivationKey is not null here.
        String currentKey = activationKeyManager.getActivationKey().getKey();
        tCurrentKey.setText(PreferenceActivationKeyFragment.getMaskedKey(currentKey));

        int status = activationKeyManager.getActivationKeyStatus();
        String msg = getString(getActivationKeyExpirationStatusMsg(status));
        // A status above 0 is valid: 2 means the key has no expiration, and any other positive
        // value shows the soft expiration date. Zero or below shows the expired text in dark red
        // with the key in bold.
        if(status > 0) {
            // status 2: key without expiration
            if(status == 2) {
                msg = getString(R.string.t_activation_key_no_expiration);
            } else {
                msg = getString(R.string.t_activation_key_expiration) + ": " +
                        activationKeyManager.getActivationKeySoftExpirationDate();
            }
            tCurrentKeyValidTill.setTextColor(
                    Helper.getColor(getContext(), R.color.background_actionbar_dark));
        } else {
            msg = getString(R.string.t_activation_key_expired) + ": " +
                    activationKeyManager.getActivationKeySoftExpirationDate();
            tCurrentKeyValidTill.setTextColor(
                    Helper.getColor(getContext(), R.color.dark_red));
            tCurrentKey.setTypeface(AppLib.typefaceBold);
        }

        tCurrentKeyValidTill.setText(msg);
    }

    private void showNoKeyInfo() {
        contNoKey.setVisibility(View.VISIBLE);
        contCurrentKey.setVisibility(View.GONE);
        contKeyEntry.setVisibility(View.GONE);
        bRemoveKeyDialog.setVisibility(View.GONE);
        bUpdateKey.setVisibility(View.GONE);
        bEnterKey.setVisibility(View.VISIBLE);
    }

    /**
     * The entry container serves both activation and removal. toRemove is true only from the
     * remove-dialog button, and without a stored key it always opens in activation mode.
     */
    private void showEnterKey(boolean toRemove) {
        ActivationKey key = activationKeyManager.getActivationKey();
        boolean hasKey = true;
        if(key == null || key.getKey() == null || key.getKey().isEmpty()) {
            hasKey = false;
        }

        contKeyEntry.setVisibility(View.VISIBLE);
        bEnterKey.setVisibility(View.GONE);
        bRemoveKeyDialog.setVisibility(View.GONE);
        bUpdateKey.setVisibility(View.GONE);

        if(!hasKey || !toRemove) {
            bActivateKey.setVisibility(View.VISIBLE);
            bRemoveKey.setVisibility(View.GONE);
            eLabel.setHint(getString(R.string.hint_activation_key));
        } else {
            bActivateKey.setVisibility(View.GONE);
            bRemoveKey.setVisibility(View.VISIBLE);
            eLabel.setHint(getString(R.string.t_enter_current_key));
        }

    }

    /**
     * Maps a status to a message: 0 is invalid, -1 and -2 are expired, and every other value,
     * including 1 and 2, is valid.
     */
    public int getActivationKeyExpirationStatusMsg(int activationKeyStatus) {
        int msgRes = R.string.key_status_valid;

        // 0: invalid key, -1 / -2: expired key
        switch (activationKeyStatus) {
            case 0:
                msgRes = R.string.key_status_invalid;
                break;
            case -1:
            case -2:
                msgRes = R.string.key_status_expired;
                break;
        }

        return msgRes;
    }

    /**
     * Keeps the first and last two characters around seven asterisks, e.g. "ABCDEFGHIJ" becomes
     * "AB*******IJ". The key must be at least 2 characters long, or substring throws.
     */
    public static String getMaskedKey(String key) {
        if(key == null) {
            return null;
        }
        String resultKey = key.substring(0, 2) + "*******" + key.substring(key.length() - 2);
        return resultKey;
    }

    private void removeKey() {
        ActivationKey key = activationKeyManager.getActivationKey();
        String keyFromGui = eKey.getText().toString().trim();
        // Removal requires the user to retype the exact current key (trimmed). The remove button
        // is only shown when a key exists, so key is not null here.
        if(!keyFromGui.equals(key.getKey())) {
            tKeyError.setVisibility(View.VISIBLE);
            tKeyError.setText(R.string.key_status_invalid);
            return;
        } else {
            tKeyError.setVisibility(View.GONE);
        }

        // Cleared so the removed key does not stay in the field if entry mode is opened again.
        eKey.setText("");
        activationKeyManager.removeKey();

        showNoKeyInfo();
    }


    private void refreshProduct() {
        // Registered before updateProduct; whatever updateStatus comes back, the key details are
        // redrawn in just-activated mode.
        activationKeyManager.setOnUpdateKeyOnServerListener(new ActivationKeyManager.OnUpdateKeyOnServerListener() {
            @Override
            public void onUpdated(int updateStatus, ProductInfoResponse prod) {
                showCurrentKeyInfo(true);
            }
        });

        activationKeyManager.updateProduct();
    }

}
