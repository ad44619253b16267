/*
 * Binds TestClass items to list rows that show a name and an HTML description in the app's light
 * typeface. Inflated rows are reused through a ViewHolder kept in the row's tag.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestClass;

import java.util.List;

public class TestDescriptorClassesAdapter extends ArrayAdapter<TestClass> {
    Context context;

    String response;
    int resource;

    public TestDescriptorClassesAdapter(Context context, int resource, List<TestClass> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its views looked up once, while a recycled row gets its
        // cached holder back from the tag, so the tag must always hold a ViewHolder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.iNext = convertView.findViewById(R.id.ImageViewNext);
            holder.tName = convertView.findViewById(R.id.TextViewName);
            holder.tName.setTypeface(AppLib.typefaceLite);
            holder.tDescription = convertView.findViewById(R.id.TextViewDescription);
            holder.tDescription.setTypeface(AppLib.typefaceLite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TestClass ti = getItem(position);
        holder.tName.setTypeface(AppLib.typefaceLite);
        // When AppLib.LOCALIZE_NUMBERS is set, both texts pass through LangManager.textFormat
        // before display, and the description is then parsed as HTML by Helper.fromHtml.
        holder.tName.setText(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(ti.getName()) : ti.getName());
        holder.tDescription.setText(Helper.fromHtml(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(ti.getDescription()) : ti.getDescription()));

        return convertView;
    }

    /**
     * Caches a row's child views so getView skips findViewById on reuse.
     */
    static class ViewHolder {
        ImageView iNext;
        TextView tName;
        TextView tDescription;
    }

}
