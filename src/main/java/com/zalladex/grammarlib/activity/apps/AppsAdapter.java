/*
 * Fills each row of the apps list with a name, a description, language flags, an icon and a store
 * link icon. A new row is a fresh LinearLayout with the row layout inflated into it, and a reused
 * row is refilled in place. buildAppLngFlags is static. It lays flags out in a RelativeLayout,
 * four per line, and gives them generated view ids so each flag can be placed relative to an
 * earlier one.
 */
package com.zalladex.grammarlib.activity.apps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.MyApp;

import java.util.List;

public class AppsAdapter extends ArrayAdapter<MyApp> {

    Context context;
    /**
     * Layout id inflated into each new row wrapper.
     */
    int resource;
    String response;

    public AppsAdapter(Context context, int resource, List<MyApp> items) {
        super(context, resource, items);

        this.resource = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;

        MyApp r = getItem(position);

        if (convertView == null) {

            // With attach set to true, the inflated layout becomes a child of this wrapper. Every
            // row this adapter returns is therefore a LinearLayout, which the cast in the reuse
            // branch relies on.
            v = new LinearLayout(getContext());

            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, (LinearLayout) v, true);

        } else {

            v = (LinearLayout) convertView;
        }

        TextView name = v.findViewById(R.id.TextViewAppName);
        name.setTypeface(AppLib.typefaceNormal);
        name.setText(r.getName());

        TextView desc = v.findViewById(R.id.TextViewAppDesc);
        desc.setTypeface(AppLib.typefaceLite);
        desc.setText(r.getDescription());

        RelativeLayout flags = v.findViewById(R.id.ContAppLngFlags);
        // A recycled row still holds the flags of the app it showed before.
        flags.removeAllViews();
        // Splits on runs of whitespace and commas, so "en, de,fr" gives en, de and fr; a leading
        // separator gives an empty first code.
        String[] langs = r.getLanguages().split("[\\s,]+");
        // Each flag is 20 dp converted to pixels.
        buildAppLngFlags(context, flags, langs, Helper.dpToPx(20));

        // The icon name is looked up among the package's drawables; getIdentifier returns 0 for a
        // name it does not know.
        int iconId = AppLib.getContext().getResources().getIdentifier(r.getIcon(), "drawable", AppLib.getContext().getPackageName());
        ((ImageView) v.findViewById(R.id.ImageViewAppIcon)).setImageResource(iconId);

        ImageView link = v.findViewById(R.id.ButtonAppLink);
        // For HUW the icon image is replaced and the HUW link goes into the tag. Otherwise the
        // layout's own image stays and the regular link goes into the tag.
        if (AppLib.APP_STORE == EnumAppStores.HUW) {
            link.setImageResource(R.drawable.google_play);
            link.setTag(r.getLinkHuw());
        } else {
            link.setTag(r.getLink());
        }

        return v;
    }

    /**
     * Adds one ImageView per language code that has a flag, sized flagSize square, with view ids
     * from 1000 upwards so RelativeLayout rules can refer to earlier flags.
     */
    public static void buildAppLngFlags(Context context, RelativeLayout flags, String[] langs, int flagSize) {
        int i = 0;
        int lastID = 0;
        for (String code : langs) {
            // i counts only flags actually added, so ids run 1000, 1001, 1002 with no gaps even
            // when codes are skipped.
            int id = 1000 + i;

            int flagId = context.getResources().getIdentifier("flag_" + code.toLowerCase(), "drawable", context.getPackageName());
            // A code with no flag drawable (or the empty code before a leading separator) gets no flag.
            if (flagId == 0) {
                continue;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // four flags per row; each new row goes below the last flag of the previous one
            if (i > 0) {
                if (i % 4 == 0) {
                    lastID = id - 1;
                } else {
                    params.addRule(RelativeLayout.RIGHT_OF, id - 1);
                }
            }
            if (lastID > 0) {
                params.addRule(RelativeLayout.BELOW, lastID);
            }

            Drawable flag = context.getResources().getDrawable(flagId);

            ImageView flagIV = new ImageView(context);
            flagIV.setImageDrawable(flag);
            flagIV.setLayoutParams(params);
            flagIV.setId(id);
            flags.addView(flagIV);

            // These are the params just set on the view, so their width and height are changed
            // directly to flagSize pixels.
            flagIV.getLayoutParams().width = flagSize;
            flagIV.getLayoutParams().height = flagSize;

            i++;
        }
    }
}
