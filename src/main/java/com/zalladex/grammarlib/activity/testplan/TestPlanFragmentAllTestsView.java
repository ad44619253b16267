/*
 * Shows the tests of one test plan in a list. The fragment arguments can supply a plan id and an
 * embed flag, and a positive plan id is loaded straight away. Unless embedded, the fragment also
 * fills a plan spinner from the TestPlanActivity's plans on resume, and again when it becomes
 * visible with its refresh flag raised. Picking a plan loads that plan's tests through
 * TestPlanTestDAO into the shared list field and rebuilds the ListView, whose rows open the test
 * detail on the activity.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.common.SpinnerAdapter;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestPlanTest;

import java.util.ArrayList;
import java.util.List;

public class TestPlanFragmentAllTestsView extends Fragment {

    /**
     * Written by loadData and read by buildListView, so loadData must run first. Each new plan
     * selection replaces it.
     */
    private List<TestPlanTest> list;
    private TestPlanTestsAdapter adapter;
    private View view;
    private Spinner spinnerTestPlan;
    private RelativeLayout contNoPlans;
    private ListView listView;
    /**
     * Set from the arguments in onCreateView. When true, onResume and the visibility hook never
     * fill the spinner, and buildListView leaves its visibility alone.
     */
    private boolean embedMode = false;

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstaceState) {
        // view must be set before buildView, which looks up its children through it.
        view = inflater.inflate(R.layout.activity_testplan_tests_fragment, container, false);

        buildView();

        // set plan Id and Mode
        int planId = 0;
        Bundle extras = this.getArguments();

        if (extras != null) {
            // Missing keys read as 0 and false, so without a plan id nothing is loaded here and
            // the ListView is left as inflated.
            planId = extras.getInt(Constants.BUNDLE_PLAN_ID);
            embedMode = extras.getBoolean(Constants.BUNDLE_TEST_PLAN_ALL_LIST_EMBEDED);
        }

        if (planId > 0) {
            loadData(planId);
            buildListView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!embedMode) {
            loadSpinnerData();
        }
    }

    // called each time when this fragment becomes visible
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        // The activity keeps a refresh flag per fragment. Clearing it before reloading means the
        // spinner is rebuilt once per raised flag, not on every visibility change.
        if (visible && !embedMode) {
            TestPlanActivity activity = (TestPlanActivity)getActivity();
            // fragment index 2 in the activity's refresh flags
            if (activity != null && activity.getFlagRefreshFragment(2))
            {
                activity.unsetFlagRefreshFragment(2);
                loadSpinnerData();
            }
        }
    }

    private void buildView() {
        spinnerTestPlan = view.findViewById(R.id.SpinnerTestPlanName);
        contNoPlans = view.findViewById(R.id.ContNoTestPlans);
        TextView text = view.findViewById(R.id.TextViewNoTestPlans);
        text.setTypeface(AppLib.typefaceLite);
        text = view.findViewById(R.id.TextViewCreatePlan);
        text.setTypeface(AppLib.typefaceLite);
    }

    private void loadData(int planId) {
        // gen data
        TestPlanTestDAO dao = new TestPlanTestDAO();
        list = dao.loadAll(planId, false, false);
    }

    private void loadSpinnerData() {
        final List<TestPlan> plans = ((TestPlanActivity) getActivity()).getTestPlans();

        // Shown first so an earlier empty state is undone. The branch below hides it again when
        // there are no plans.
        spinnerTestPlan.setVisibility(View.VISIBLE);

        if (plans == null || plans.size() < 1) {
            contNoPlans.setVisibility(View.VISIBLE);
            spinnerTestPlan.setVisibility(View.GONE);
            return;
        }
        else {
            contNoPlans.setVisibility(View.GONE);
        }

        // spinner list
        List<String> spinnerItemList = new ArrayList<>();
        // add "select test plan" option
        spinnerItemList.add(getString(R.string.t_testplan_spinner_choose_test_plan));
        // Plan i sits at spinner position i + 1 because position 0 is the prompt. Its label is the
        // plan name plus the TestPlanStatus array entry at the status's value(); for example, a
        // status with value 1 uses the array's second entry.
        for (int i = 0; i < plans.size(); i++) {
            String statusName = getResources().getStringArray(R.array.TestPlanStatus)[plans.get(i).getStatus().value()];
            spinnerItemList.add(plans.get(i).getName() + " (" + statusName + ")");
        }

        SpinnerAdapter adapter = new SpinnerAdapter(getContext(), R.layout.custom_spinner_item_normal, spinnerItemList);
        spinnerTestPlan.setAdapter(adapter);
        spinnerTestPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt row and selects no plan, including in the selection
                // callback the spinner makes after setAdapter. Any other position shifts down by
                // one, so position 3 maps to plans.get(2).
                if (position == 0)
                    return;

                TestPlan plan = plans.get(position - 1);
                // Only plans with a positive id are loaded, the same rule onCreateView applies to
                // the argument id.
                if (plan != null && plan.getPlanId() > 0) {
                    loadData(plan.getPlanId());
                    buildListView();
                }
            }
            @Override
             public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    private void buildListView() {
        // Looked up on every call, so buildListView works whether it is first reached from
        // onCreateView or from a spinner choice.
        listView = view.findViewById(R.id.ListView);
        // An empty or missing list clears whatever the ListView showed before.
        if (list != null && list.size() > 0) {

            contNoPlans.setVisibility(View.GONE);
            // In embedded mode the spinner's visibility is left unchanged.
            if (!embedMode)
                spinnerTestPlan.setVisibility(View.VISIBLE);

            adapter = new TestPlanTestsAdapter(getActivity(), R.layout.activity_testplan_tests_fragment_item, list);

            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
                public void onItemClick(AdapterView<?> p, View v, int i, long id) {
                // Reads the row from the adapter currently set, so it follows the most recently
                // loaded plan.
                TestPlanTest item = (TestPlanTest) listView.getAdapter().getItem(i);
                ((TestPlanActivity) getActivity()).testDetail(item);
            }
        });

            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        // Holding the parent's interception off from finger down to finger up
                        // stops an enclosing view from taking over a gesture that starts on the
                        // list.
                        case MotionEvent.ACTION_DOWN:
                            // Disallow the parent to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            // Allow the parent to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                // The event is first passed to the ListView itself and only then reported as
                // consumed, so the list still scrolls and reacts to touches even though this
                // listener takes every event.
                return true;
                }
            });
        } else {
            listView.setAdapter(null);
        }
    }
}
