/*
 * Reply holding the list of parents connected to a child; the list is stored and returned as it
 * is, without copying.
 */
package com.zalladex.grammarlib.net.msg;

import com.zalladex.grammarlib.model.Parent;

import java.util.List;

/**
 * vráti parentov
 */
public class ChildInfo  {

    List<Parent> connectedParents;

    public List<Parent> getConnectedParents() {
        return connectedParents;
    }

    public void setConnectedParents(List<Parent> connectedParents) {
        this.connectedParents = connectedParents;

    }
}
