/*
 * Collects every plan test returned by TestPlanTestDAO, keeps the ones starting today plus earlier
 * ones with no positive test id, and shows them through TestPlanTestsAdapter, with a placeholder
 * when none remain. The list is built in onCreateView and rebuilt when the tab becomes visible
 * after the plan list has set its refresh flag in TestPlanActivity.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlanTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 1 of TestPlanActivity: the tests of the active plans scheduled for today, and the earlier
 * ones not taken yet (missed); a tap launches the test, or opens its result once taken.
 */
public class TestPlanFragmentTodayView extends Fragment {

    /**
     * Must match the index the plan list uses when it flags this tab for refresh.
     */
    private static final int TAB_TODAY = 1;

    private View view;
    private ListView listView;
    private RelativeLayout contNoTests;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_testplan_today_fragment, container, false);
        listView = view.findViewById(R.id.ListView);
        contNoTests = view.findViewById(R.id.ContNoTests);
        TextView text = view.findViewById(R.id.TextViewNoTests);
        text.setTypeface(AppLib.typefaceLite);
        buildListView();
        return view;
    }

    // called each time when this fragment becomes visible
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // The plan list flags this tab when it has stopped, resumed or deleted a plan.
        if (visible && view != null) {
            TestPlanActivity activity = (TestPlanActivity) getActivity();
            if (activity != null && activity.getFlagRefreshFragment(TAB_TODAY)) {
                // The flag is cleared first, so one change triggers one rebuild.
                activity.unsetFlagRefreshFragment(TAB_TODAY);
                buildListView();
            }
        }
    }

    private List<TestPlanTest> loadData() {
        List<TestPlanTest> list = new ArrayList<>();
        for (TestPlanTest t : new TestPlanTestDAO().loadAll(0, false, true)) {
            int day = Helper.isDateToday(t.getDateStartMilis());
            // A test whose start day gives 0 is kept whatever its state; a negative day is kept
            // only while the test id is not positive, so yesterday's test with id 0 stays as
            // missed while one with id 5 is dropped.
            if (day == 0 || (day < 0 && t.getTestId() <= 0))
                list.add(t);
        }
        return list;
    }

    private void buildListView() {
        // The click listener indexes the same list the adapter shows, so positions match.
        final List<TestPlanTest> list = loadData();
        contNoTests.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new TestPlanTestsAdapter(getActivity(), R.layout.activity_testplan_tests_fragment_item, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int i, long id) {
                ((TestPlanActivity) getActivity()).testDetail(list.get(i));
            }
        });
    }
}
