/*
 * Builds one card per test plan that TestPlanActivity has already loaded, showing name, status,
 * days, dates and a progress bar of completed tests, or a placeholder when there are none. Each
 * card's buttons open the plan's tests in an embedded child fragment, open its stats, toggle it
 * between active and stopped through TestPlanDAO, or delete it after a confirmation dialog. Every
 * change goes through refresh, which makes the activity reload its plans, flags the today tab for
 * rebuilding and rebuilds the cards from the fresh list. Before leaving for another activity, the
 * tab index is stored in the activity so the plan list is shown again on return.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlan;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Tab 0 of TestPlanActivity: the plans the activity loaded, each with its days, dates and progress.
 * A plan's tests open below the list (TestPlanFragmentAllTestsView, embedded); a plan can be
 * stopped, resumed or deleted, and a new one is made in TestPlanCreateWizardActivity.
 */
public class TestPlanFragmentPlanList extends Fragment implements View.OnClickListener {

    /**
     * Tab indexes shared with TestPlanActivity: the plan list is tab 0 and the today view tab 1,
     * the same value TestPlanFragmentTodayView uses for its refresh flag.
     */
    private static final int TAB_PLAN_LIST = 0;
    private static final int TAB_TODAY = 1;

    private View view;
    private LinearLayout contPlans;
    private RelativeLayout contNoPlans;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_testplan_plan_list_fragment, container, false);

        TextView text = view.findViewById(R.id.TextViewNoTestPlans);
        text.setTypeface(AppLib.typefaceLite);
        Button bNewPlan = view.findViewById(R.id.ButtonNewPlan);
        bNewPlan.setTypeface(AppLib.typefaceBold);
        bNewPlan.setOnClickListener(this);

        contPlans = view.findViewById(R.id.ContPlans);
        contNoPlans = view.findViewById(R.id.ContNoTestPlans);
        // Needs contPlans and contNoPlans found first; it fills them from the activity's already
        // loaded plans.
        buildPlanList();
        return view;
    }

    private void buildPlanList() {
        // The fragment must be hosted by TestPlanActivity; the plans come from its last loadData,
        // not from the database here.
        List<TestPlan> plans = ((TestPlanActivity) getActivity()).getTestPlans();
        // Cleared first because buildPlanList also runs from refresh; without it the new cards
        // would be appended after the old ones.
        contPlans.removeAllViews();
        // Null and empty both show the placeholder; an empty list then simply adds no cards.
        contNoPlans.setVisibility(plans == null || plans.isEmpty() ? View.VISIBLE : View.GONE);
        if (plans == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());
        // Indexed by the status's value(), so the array needs an entry for every status value.
        String[] statusNames = getResources().getStringArray(R.array.TestPlanStatus);
        for (final TestPlan plan : plans) {
            // Tests are loaded before the info derived from them, on every build, so counts and
            // dates follow the latest data.
            plan.loadTests();
            plan.loadInfoFromTests();

            // Inflated against contPlans for its layout params but not attached; it is added at
            // the end of the loop.
            View item = inflater.inflate(R.layout.activity_testplan_plan_list_item, contPlans, false);
            TextView tName = item.findViewById(R.id.TextViewPlanName);
            tName.setTypeface(AppLib.typefaceBold);
            tName.setText(plan.getName());

            TextView tStatus = item.findViewById(R.id.TextViewPlanStatus);
            tStatus.setTypeface(AppLib.typefaceLite);
            tStatus.setText(statusNames[plan.getStatus().value()]);

            TextView tDays = item.findViewById(R.id.TextViewPlanDays);
            tDays.setTypeface(AppLib.typefaceLite);
            tDays.setText(plan.getDaysShortString(getContext()));

            TextView tDates = item.findViewById(R.id.TextViewPlanDates);
            tDates.setTypeface(AppLib.typefaceLite);
            // A finished plan shows only its completion date; any other status shows a
            // start-to-end range.
            if (plan.getStatus() == EnumTestPlanStatus.FINISHED) {
                tDates.setText(getString(R.string.t_testplan_completed_on, dateFormat.format(new Date(plan.getDateCompletedMilis()))));
            } else {
                tDates.setText(getString(R.string.t_testplan_dates,
                        dateFormat.format(new Date(plan.getDateStartMilis())),
                        dateFormat.format(new Date(Math.max(plan.getTestsMaxDateStart(), plan.getDateStartMilis())))));
            }

            TextView tProgress = item.findViewById(R.id.TextViewPlanProgress);
            tProgress.setTypeface(AppLib.typefaceLite);
            tProgress.setText(getString(R.string.t_testplan_progress, plan.getTestsCompleted(), plan.getTestsCount()));
            ProgressBar progressBar = item.findViewById(R.id.ProgressBarPlan);
            // Max is set before progress because ProgressBar clamps progress to the current max;
            // for 3 of 10 tests the bar gets max 10, then progress 3.
            progressBar.setMax(plan.getTestsCount());
            progressBar.setProgress(plan.getTestsCompleted());

            Button bTests = item.findViewById(R.id.ButtonPlanTests);
            bTests.setOnClickListener(v -> showPlanTests(plan));
            Button bStats = item.findViewById(R.id.ButtonPlanStats);
            bStats.setOnClickListener(v -> {
                ((TestPlanActivity) getActivity()).setLastOpenPageIdx(TAB_PLAN_LIST);
                Intent intent = new Intent(getActivity(), StatsTabsContainerActivity.class);
                intent.putExtra(Constants.BUNDLE_PLAN_ID, plan.getPlanId());
                ((TestPlanActivity) getActivity()).startActivityWithAnim(intent);
            });
            // A finished plan can no longer be stopped or resumed.
            Button bStop = item.findViewById(R.id.ButtonPlanStop);
            bStop.setVisibility(plan.getStatus() == EnumTestPlanStatus.FINISHED ? View.GONE : View.VISIBLE);
            // Only ACTIVE shows stop; any other unfinished status shows resume.
            bStop.setText(plan.getStatus() == EnumTestPlanStatus.ACTIVE ? R.string.t_testplan_stop : R.string.t_testplan_resume);
            bStop.setOnClickListener(v -> {
                // Toggles from the status captured when this card was built: ACTIVE becomes
                // STOPPED, anything else becomes ACTIVE; refresh rebuilds the card so the next tap
                // sees the new status.
                new TestPlanDAO().changeStatus(plan.getPlanId(),
                        plan.getStatus() == EnumTestPlanStatus.ACTIVE ? EnumTestPlanStatus.STOPPED : EnumTestPlanStatus.ACTIVE);
                refresh();
            });
            Button bDelete = item.findViewById(R.id.ButtonPlanDelete);
            bDelete.setOnClickListener(v -> deletePlanDialog(plan));

            contPlans.addView(item);
        }
    }

    /**
     * Shows the plan's tests below the plan list, in place of those of a plan shown before.
     */
    private void showPlanTests(TestPlan plan) {
        Bundle args = new Bundle();
        // The embedded fragment reads the plan id and the embedded flag from these arguments.
        args.putInt(Constants.BUNDLE_PLAN_ID, plan.getPlanId());
        args.putBoolean(Constants.BUNDLE_TEST_PLAN_ALL_LIST_EMBEDED, true);
        TestPlanFragmentAllTestsView fragment = new TestPlanFragmentAllTestsView();
        fragment.setArguments(args);
        // replace drops any previously shown plan's tests; commitNow applies the change before the
        // method returns.
        getChildFragmentManager().beginTransaction().replace(R.id.ContPlanTests, fragment).commitNow();
    }

    private void deletePlanDialog(final TestPlan plan) {
        AlertDialog.Builder dialog = Helper.getAlertDialogBuider(getActivity());
        dialog.setMessage(getString(R.string.dialog_testplan_delete, plan.getName()));
        dialog.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The plan is deleted first, so the refresh below reloads a list without it.
                plan.delete();
                // The tests shown below may be this plan's.
                Fragment shown = getChildFragmentManager().findFragmentById(R.id.ContPlanTests);
                // Null when no plan's tests have been opened yet.
                if (shown != null)
                    getChildFragmentManager().beginTransaction().remove(shown).commitNow();
                refresh();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reloads the plans after a change here; the today tab reloads when it is shown next.
     */
    private void refresh() {
        TestPlanActivity activity = (TestPlanActivity) getActivity();
        // Must run before buildPlanList, which reads the activity's plan list rather than the
        // database.
        activity.loadData();
        // Only the today tab is flagged; it rebuilds itself from the database when shown next.
        activity.setFlagRefreshFragment(TAB_TODAY);
        buildPlanList();
    }

    @Override
    public void onClick(View v) {
        // Only the new plan button has this fragment as its click listener; the card buttons use
        // their own lambdas.
        if (v.getId() == R.id.ButtonNewPlan) {
            TestPlanActivity activity = (TestPlanActivity) getActivity();
            // Back from the wizard, the plan list is shown with the new plan.
            activity.setLastOpenPageIdx(TAB_PLAN_LIST);
            activity.startActivityWithAnim(new Intent(activity, TestPlanCreateWizardActivity.class));
        }
    }
}
