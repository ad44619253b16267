/*
 * Fills a language picker list in which each row shows a language name and, when one is packaged,
 * a flag drawable found at runtime by resource name. Rows are recycled through a holder kept in
 * the view tag.
 */
package com.zalladex.grammarlib.activity.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Language;

public class LanguageSelectionAdapter extends ArrayAdapter<Language> {

    public static final String DRAWABLE_FLAG_PREFIX = "flag_";
    Context context;

    public LanguageSelectionAdapter(Context context, int resource, int textViewResourceId, Language[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row comes from ArrayAdapter's own inflation, and its text view is cached so that
        // recycled rows skip the lookup.
        if (convertView == null) {
            convertView = super.getView(position, convertView, parent);
            holder = new ViewHolder();
            holder.lngName = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Language item = getItem(position);
        holder.lngName.setText(item.getName());

        int imageId = getLngImgResource(item.getId());
        // getIdentifier returns 0 when no such drawable exists, so only a positive id sets a flag.
        // The else branch clears any flag that a recycled row still shows.
        if (imageId > 0) {
            holder.lngName.setCompoundDrawablesWithIntrinsicBounds(imageId, 0,0,0);
            holder.lngName.setCompoundDrawablePadding(Helper.dpToPx(10));
        } else {
            holder.lngName.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
        }

        return convertView;
    }

    public int getLngImgResource(String lngId) {
        // For an id "DE" this looks up the drawable named "flag_de".
        String imgName = DRAWABLE_FLAG_PREFIX + lngId.toLowerCase();
        return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
    }

    static class ViewHolder {
        private TextView lngName;
        private int lngImgRes;
    }
}
