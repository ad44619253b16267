/*
 * Base for server reply messages: each carries an error message and a numeric error code, and the
 * constants name those codes. handleErrorResponse maps a code to a string resource id for display.
 * The decrypt pair turns a Base64 payload into UTF-8 text with a secret key, by default the
 * current user's.
 */
package com.zalladex.grammarlib.net.msg;

import android.util.Base64;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.CryptoHelper;

import java.io.UnsupportedEncodingException;

public abstract class AbstractResponse {

	public static final int ERR_CODE_INVALID_STATUS = 1;
	public static final int ERR_CODE_KEY_EXPIRED = 2;
	public static final int ERR_CODE_KEY_NOT_FOUND = 3;
	public static final int ERR_CODE_DEVICE_NOT_RECOGNIZED = 4;
	public static final int ERR_CODE_SEATS_OVERUSE = 5;
	public static final int ERR_HASH_NOT_FOUND_OR_EXPIRED = 6;
	public static final int ERR_AUTH_INVALID = 7;
	public static final int ERR_DUPLICATE_KEY = 8;
	public static final int ERR_DATA_NOT_UPDATED_OLD = 9;
	public static final int ERR_CLIENT_TIME_NOT_SYNCHRONISED_WITH_SERVER = 10;
	public static final int ERR_CLIENT_MISSING_HEADER = 11;
    public static final int ERR_PURCHASE_STATUS_INVALID = 100;
    public static final int ERR_PURCHASE_NOT_STORED = 101;

	/**
	 * An errorCode of 0 matches none of the constants above.
	 */
	String errorMessage;
	int errorCode;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns a string resource id, not text; codes without a case here, such as
     * ERR_DATA_NOT_UPDATED_OLD, ERR_CLIENT_MISSING_HEADER and the two purchase codes, fall to the
     * general error message.
     */
    public static int handleErrorResponse(int code) {
        switch(code) {
            case ERR_CODE_KEY_NOT_FOUND:        return R.string.key_not_dound;
            case ERR_CODE_KEY_EXPIRED:          return R.string.key_status_expired;
            case ERR_CODE_INVALID_STATUS:       return R.string.key_status_invalid;
            case ERR_CODE_SEATS_OVERUSE:        return R.string.key_seats_overuse;
            case ERR_CODE_DEVICE_NOT_RECOGNIZED: return R.string.key_device_identification_error;
            case ERR_HASH_NOT_FOUND_OR_EXPIRED: return R.string.msg_hash_not_found_or_expired;
            case ERR_AUTH_INVALID:              return R.string.msg_auth_failed;
            case ERR_DUPLICATE_KEY:             return R.string.msg_duplicate_key;
            case ERR_CLIENT_TIME_NOT_SYNCHRONISED_WITH_SERVER: return R.string.msg_time_not_synchronised_with_server;

            default: return R.string.msg_general_error;
        }
    }

    /**
     * Uses the secret key from AppLib.getUser_2(); the two-argument form sets the null rules.
     */
    public static String decrypt(String dataHashStr) {
        return decrypt(dataHashStr, AppLib.getUser_2().getSecretKey());
    }

    public static String decrypt(String dataHashStr, String secretKey) {
        String result = null;
        // A null key or null data skips decryption and returns null.
        if(secretKey != null && dataHashStr != null) {
            // Flag 0 is Base64.DEFAULT, the standard alphabet.
            byte[] dataDa = Base64.decode(dataHashStr, 0);
            // CryptoHelper.decrRi gets the decoded bytes, the key and a fixed 16-character string;
            // its output is read as UTF-8 next.
            byte[] dataHashRx = CryptoHelper.decrRi(dataDa, secretKey, "1963254892172453");
            try {
                result = new String(dataHashRx, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return  result;
    }
	
}
