package com.zalladex.grammarlib.model;

import java.io.Serializable;

/**
 * A store product: SKU, formatted price and type ("inapp" or "subs").
 */
public class Product implements Serializable {
    private String sku;
    /**
     * Display text as the store formats it, not a number for arithmetic.
     */
    private String price;
    private String type;

    public Product(String sku, String price, String type) {
        this.sku = sku;
        this.price = price;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }
}
