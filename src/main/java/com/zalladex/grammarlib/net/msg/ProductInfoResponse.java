/*
 * Activation reply fields plus seatsUsed, a count kept beside the seats total.
 */
package com.zalladex.grammarlib.net.msg;

public class ProductInfoResponse extends ProductActivateResponse {

    protected int seatsUsed;

	public ProductInfoResponse() {}


    public int getSeatsUsed() {
        return seatsUsed;
    }

    public void setSeatsUsed(int seatsUsed) {
        this.seatsUsed = seatsUsed;
    }
}
