/*
 * Hosts three tabs over a ViewPager (topics, classes and errors) and keeps the learn-or-test flag
 * from the intent, which the tab fragments read through isPickedLearn. The category id from the
 * intent goes to the topics fragment as an argument.
 */
package com.zalladex.grammarlib.activity.test;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.ViewPagerAdapter;
import com.zalladex.grammarlib.config.Constants;

public class TestDescriptorActivityWithTabs extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private boolean isPickedLearn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the views are
        // built with it.
        setTheme(R.style.AppThemeWithoutShadow);
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_test_descriptor_with_tabs);
        Bundle extras = getIntent().getExtras();
        isPickedLearn = extras.getBoolean(Constants.BUNDLE_PICKED_OPTION);
        Integer filterCategoryId = extras.getInt(Constants.BUNDLE_CATEGORY_ID);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        // Zero elevation drops the action bar shadow above the tab strip.
        getMyActionBar().setElevation(0);
        buildView(filterCategoryId);
        initInapp(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean isPickedLearn() {
        return isPickedLearn;
    }

    private void buildView(Integer filterCategoryId) {
        viewPager = findViewById(R.id.ViewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        Fragment fTopics = new TestDescriptorFragmentTopicsView();
        Bundle args = new Bundle();
        // filterCategoryId comes from getInt, so it is never null when unboxed here.
        args.putInt(Constants.BUNDLE_CATEGORY_ID, filterCategoryId);
        fTopics.setArguments(args);

        Fragment fClasses = new TestDescriptorFragmentClassesView();

        // Tab order follows the addFragment order: topics at 0, classes at 1, errors at 2.
        adapter.addFragment(fTopics, getString(R.string.tab_descriptor_topics));
        adapter.addFragment(fClasses, getString(R.string.tab_descriptor_classes));
        adapter.addFragment(new TestDescriptorFragmentErrorsView(), getString(R.string.tab_descriptor_errors));
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.Tabs);
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt works once setupWithViewPager has created one tab per page, and only the first
        // two tabs get icons.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_test_categories_36dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_test_classes_36dp);
    }
}
