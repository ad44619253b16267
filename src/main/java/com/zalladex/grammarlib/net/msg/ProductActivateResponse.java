/*
 * Reply to product activation: key, products, seat count, validTo and overuse days, plus a hash,
 * on top of the error fields of AbstractResponse; ProductInfoResponse extends it.
 */
package com.zalladex.grammarlib.net.msg;

public class ProductActivateResponse extends AbstractResponse {

    /**
     * The fields are protected so that ProductInfoResponse and other subclasses can reach them.
     */
    protected String key;
    protected int products;
    protected int seats;
    protected int validTo;
    protected int daysOveruse;

    protected String hash;
	
	/**
	 * The empty constructor leaves every number at zero and both strings null.
	 */
	public ProductActivateResponse() {}


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getProducts() {
        return products;
    }

    public void setProducts(int products) {
        this.products = products;
    }

    public int getSeats() {
        return seats;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public int getValidTo() {
        return validTo;
    }

    public void setValidTo(int validTo) {
        this.validTo = validTo;
    }

	public int getDaysOveruse() {
		return daysOveruse;
	}

	public void setDaysOveruse(int daysOveruse) {
		this.daysOveruse = daysOveruse;
	}

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
