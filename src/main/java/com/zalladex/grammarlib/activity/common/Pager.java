/*
 * Holds the layout ids of pager pages, giving the id at a position and the count; the array is
 * kept as given, not copied.
 */
package com.zalladex.grammarlib.activity.common;

public class Pager {

    private int[] pages;

    public Pager(int[] pages) {
        this.pages = pages;
    }

    public int getPage(int position){
        return pages[position];
    }

    public int getPageCount(){
        return pages.length;
    }

}
