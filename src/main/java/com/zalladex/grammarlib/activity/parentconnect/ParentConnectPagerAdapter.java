/*
 * Supplies the two intro pages shown on the parent screen when no parent is linked. The base
 * adapter is given the page layouts, and buildPage sets fonts on each page's text views. The
 * second page also fills one text from an HTML string resource.
 */
package com.zalladex.grammarlib.activity.parentconnect;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.common.AbstractPagerAdapter;
import com.zalladex.grammarlib.lib.Helper;

public class ParentConnectPagerAdapter extends AbstractPagerAdapter {

    /**
     * The array order is the page order: position 0 is the first layout, which matches the cases
     * in buildPage's switch.
     */
    static int[] pages = {
            R.layout.parent_connect_frw_pg1,
            R.layout.parent_connect_frw_pg2
    };

    public ParentConnectPagerAdapter(Context context) {
        super(context, pages);
    }

    @Override
    protected void buildPage(ViewGroup collection, int position) {
        // Any position beyond 1 gets no setup.
        switch (position) {
            case 0: buildPage1(collection);
                    break;
            case 1: buildPage2(collection);
                    break;
            default:
                break;
        }
    }

    private void buildPage1(ViewGroup collection) {
        TextView textPart1 = collection.findViewById(R.id.TextParentConnect);
        textPart1.setTypeface(AppLib.typefaceNormal);

        TextView textPart2 = collection.findViewById(R.id.TextParentConnect2);
        textPart2.setTypeface(AppLib.typefaceNormal);

        TextView textPart3 = collection.findViewById(R.id.TextFullOnly);
        textPart3.setTypeface(AppLib.typefaceNormal);
    }

    private void buildPage2(ViewGroup collection) {
        TextView textPart1 = collection.findViewById(R.id.TextParentConnect);
        textPart1.setTypeface(AppLib.typefaceNormal);

        TextView textPart2 = collection.findViewById(R.id.TextParentConnect2);
        textPart2.setTypeface(AppLib.typefaceNormal);
        // The HTML string is turned into styled text, so its markup shows as formatting rather
        // than as tags.
        textPart2.setText(Helper.fromHtml(mContext.getString(R.string.t_parent_connect_4)));
    }
}
