/*
 * PagerAdapter whose pages are layout resource ids held in a Pager, in order. Each page is
 * inflated on demand, passed to the subclass's buildPage to fill, then added to the container. The
 * object handed back for a page is the view itself. That is why isViewFromObject compares by
 * identity and destroyItem removes the object as a view.
 */
package com.zalladex.grammarlib.activity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class AbstractPagerAdapter extends PagerAdapter {

    private Pager pager;
    protected Context mContext;

    public AbstractPagerAdapter(Context context, int[] layouts) {
        mContext = context;
        pager= new Pager(layouts);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The container is passed only for layout params; attach is false so buildPage works on
        // the page before it is added below.
        ViewGroup layout = (ViewGroup) inflater.inflate(pager.getPage(position), container, false);

        buildPage(layout, position);

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return pager.getPageCount();
    }

    /**
     * This is called on every instantiation, so a page removed and later recreated is built again
     * from scratch.
     */
    protected abstract void buildPage(ViewGroup layout, int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
