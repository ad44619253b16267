/*
 * Licence check reply with a status and a token.
 */
package com.zalladex.grammarlib.net.msg;

public class LicenceResponse extends AbstractResponse {

	public final static int PURCHASE_STATUS_INVALID = 100;
    public final static int PURCHASE_STATUS_AWAITING_CHECK = 0;
    public final static int PURCHASE_STATUS_VALID = 1;

	private String token;
    private int status;

	public boolean isLicenceValid() {
        // True only for status PURCHASE_STATUS_VALID and a 37-character token whose fifth
        // character is a colon.
        return status == PURCHASE_STATUS_VALID && token.length() == 37 && token.charAt(4) == ':';
	}

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }
}
