/*
 * A serializable, mutable value object holding a key string, four int fields and a hash; the
 * constructor fills everything except the hash.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;

/**
 * Implements Serializable, so every field, including the hash, travels with the object when it is
 * serialized.
 */
public class ActivationKey implements Serializable
{
    private String key;

    private int products;

    private int seats;

    private int validTo;

    private int daysOveruse;

    /**
     * Not set by the constructor, so it stays null until setHash is called.
     */
    private String hash;

    /**
     * Values are stored exactly as given, with no range checks.
     */
    public ActivationKey(String key, int products, int seats, int validTo, int daysOveruse)
    {
        this.key = key;
        this.products = products;
        this.seats = seats;
        this.validTo = validTo;
        this.daysOveruse = daysOveruse;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public int getProducts()
    {
        return products;
    }

    public void setProducts(int products)
    {
        this.products = products;
    }

    public int getSeats()
    {
        return seats;
    }

    public void setSeats(int seats)
    {
        this.seats = seats;
    }

    public int getValidTo()
    {
        return validTo;
    }

    public void setValidTo(int validTo)
    {
        this.validTo = validTo;
    }

    public int getDaysOveruse()
    {
        return daysOveruse;
    }

    public void setDaysOveruse(int daysOveruse)
    {
        this.daysOveruse = daysOveruse;
    }

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }
}
