/*
 * Lists per-question-set statistics in a ListView through QuestionSetDetailAdapter, whose buttons
 * launch an exam, open the theory page or open a study-plan dialog for that set. Statistics come
 * from the stat manager of the hosting StatsTabsContainerActivity, so the fragment works only
 * inside that activity. The list is loaded and built in onCreateView. Actions that leave the
 * screen set doRefresh, and the next onResume reloads and rebuilds once. scrollToQSCode lets the
 * host jump to a set by code once the list exists.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.DialogCreateStudyPlan;
import com.zalladex.grammarlib.activity.learn.LearnMainActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.model.AbstractStatManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatsQuestionSetsFragment extends Fragment {

    /**
     * Uptime in milliseconds of a click, for the same kind of debounce as the stats activity.
     */
    private long mLastClickTime 	= 0;
    protected int planId;
    protected Stat statistics;
    protected boolean hideActionButtons 	= false;
    private GradingSystem gradingSystem 	= GradeManager.getGradingSystem();
    private ListView listView;
    private View view;
    private RelativeLayout rlContNoResultsFound;
    /**
     * Set just before leaving for a test or the theory page; consumed by the next onResume so
     * stats are reloaded only after such a trip.
     */
    private boolean doRefresh               = false;
    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.planId = bundle.getInt(Constants.BUNDLE_PLAN_ID);
            // Defaults to false when the argument is absent, so the adapter shows its action
            // buttons.
            this.hideActionButtons = bundle.getBoolean(Constants.BUNDLE_HIDE_BUTTONS, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_stats_question_sets_fragment, container, false);

        // Order matters: initView binds listView and the empty-state container that buildView
        // uses, and buildView reads statistics set by loadData.
        initView();
        loadData();
        buildView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(doRefresh) {
            // Cleared first so a later resume without a new action skips the reload.
            doRefresh = false;
            loadData();
            buildView();
        }
    }

    public void scrollToQSCode(String qsCode) {
        // Calls made before onCreateView has run, or with no code, are ignored.
        if(listView==null||statistics==null) return;
        if(qsCode==null) return;
        List<StatTest> items = statistics.getTestStats();
        if(items==null) return;
        for(int i=0; i<items.size(); i++) {
            // The adapter is built from the same getTestStats list, so the index here is the list
            // row; only the first matching code is selected.
            if(items.get(i).getQuestionSet().getCode().equals(qsCode)) {
                listView.setSelection(i);
                return;
            }
        }
    }

    protected void initView(){
        rlContNoResultsFound = view.findViewById(R.id.ContNoResultsFound);
        listView = view.findViewById(R.id.ListViewQuestionSets);

        ((TextView)view.findViewById(R.id.TextViewNoResults)).setTypeface(AppLib.typefaceBold);
        ((TextView)view.findViewById(R.id.TextViewRunTest)).setTypeface(AppLib.typefaceNormal);
    }

    private void buildView() {
        List<StatTest> items = statistics.getTestStats();
        // An empty list shows the "no results" container instead of setting an adapter.
        if(items.size()>0) {
            QuestionSetDetailAdapter questionSetAdapter = new QuestionSetDetailAdapter(getContext(), R.layout.activity_stats_item, items, this.hideActionButtons);
            questionSetAdapter.setOnBtnClickListener(new QuestionSetDetailAdapter.OnBtnClickListener() {
                @Override
                public void onClickLaunchTest(StatTest statTest) {
                    launchTest(statTest);
                }

                @Override
                public void onClickOpenTheory(StatTest statTest) {
                    openTheory(statTest);
                }

                @Override
                public void onClickImproveGrade(StatTest statTest) {
                    openCreateStudyPlanDialog(statTest);
                }

            });
            listView.setAdapter(questionSetAdapter);
            listView.setClickable(true);
        } else {
            rlContNoResultsFound.setVisibility(View.VISIBLE);
        }
    }

    private void launchTest(StatTest statTest) {
        int testQuestionCount = PrefManager.getInstance().getQuestionCountMode();
        // question count mode: 0 - short, 1 - medium, otherwise long
        testQuestionCount = testQuestionCount == 0 ? 10 : (testQuestionCount == 1 ? 20 : 30);
        Test test = null;
        try {
            // An exam over this single question set's code; if loading throws IOException the
            // trace is printed and test stays null, so nothing is launched.
            test = (new TestFactory(EnumTestType.EXAM))
                    .createTest(statTest.getQuestionSet().getName(), statTest.getCategoryId(), statTest.getCategoryIdType(), Arrays.asList(statTest.getQuestionSet().getCode()), testQuestionCount, false, false, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A test with no questions is not opened either.
        if(test!=null && test.getQuestionCount()>0) {
            // Set before starting so the return to this fragment reloads stats that the test may
            // have changed.
            doRefresh = true;
            Intent intent = new Intent(getActivity(), TestActivity.class);
            intent.putExtra("class", StatsQuestionSetsFragment.class.toString());
            intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
            // NO_HISTORY keeps the test activity off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            ((BaseActivity)getActivity()).startActivityWithAnim(intent);
        }
    }

    private void openTheory(StatTest statTest) {
        // The learn content is looked up by the stat's code and passed on as an extra together
        // with the set and its group.
        QuestionSetLearn qsl = ContentLoader.getLearnByCode(statTest.getCode());
        doRefresh = true;
        final Intent intent = new Intent(getActivity(), LearnMainActivity.class);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET, statTest.getQuestionSet());
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET_LEARN, qsl);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, statTest.getQuestionSetGroup());
        ((BaseActivity)getActivity()).startActivityWithAnim(intent);
    }

    private void openCreateStudyPlanDialog(StatTest statTest) {
        ArrayList<String> questionSetCodes 	= new ArrayList<>(Arrays.asList(statTest.getCode()));
        // The current grade for this set is passed to the dialog as its numeric grade value.
        Grade grade = GradeManager.getGradingSystem().getGrade(statTest.getErrors(), statTest.getQuestionCount());
        Bundle arguments 		= new Bundle();
        arguments.putSerializable(Constants.BUNDLE_OBJ_QUESTION_SET, questionSetCodes);
        arguments.putString(Constants.BUNDLE_TEST_NAME, statTest.getQuestionSet().getName());
        arguments.putInt(Constants.BUNDLE_GRADE, grade.getGradeValue());

        DialogCreateStudyPlan dialog = new DialogCreateStudyPlan();
        dialog.setArguments(arguments);
        // The listener is attached after show; its only callback dismisses the dialog and asks the
        // host activity to show the upsell.
        dialog.show(getActivity().getSupportFragmentManager(), "tag_dialog_create_study_plan");
        dialog.setOnUserActionListener(new DialogCreateStudyPlan.OnUserActionListener() {
            @Override
            public void onBuyPremiumClick() {
                dialog.dismiss();
                ((BaseActivity) getActivity()).showUpSell("", false);
            }
        });
    }

    protected void loadData(){
        // Casts the host to StatsTabsContainerActivity; the fragment's own planId is not used for
        // loading here.
        AbstractStatManager statManager 	= ((StatsTabsContainerActivity)getActivity()).getStatManager();
        statistics                  = statManager.loadQuestionSetStats();
    }

}
