/*
 * Wraps one public, mutable parentChildId string set at construction.
 */
package com.zalladex.grammarlib.model;

public class Parent
{
    public String parentChildId;

    public Parent(String parentChildId)
    {
        this.parentChildId = parentChildId;
    }
}
