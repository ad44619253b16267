/*
 * ArrayAdapter for spinners that applies the app's normal typeface to both the closed view and the
 * drop-down rows. The base adapter binds the text. The casts assume the root of the given layout
 * is a TextView.
 */
package com.zalladex.grammarlib.activity.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter {

    public SpinnerAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }

    public SpinnerAdapter(Context context, int textViewResourceId, Object[] objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The typeface is set on every call, so recycled views get it too.
        View view = super.getView(position, convertView, parent);
        ((TextView) view).setTypeface(AppLib.typefaceNormal);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view).setTypeface(AppLib.typefaceNormal);
        return view;
    }

}
