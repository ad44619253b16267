/*
 * First wizard step: the user picks the question sets the plan covers. The sets are shown in an
 * expandable list grouped by category, or by test class when the radio group selects that and it
 * is not hidden. Each grouping change rebuilds the list with a fresh adapter. verifyStep accepts 1
 * to 50 selected sets and keeps them, and onNextClicked passes that list to
 * TestPlanCreateWizardActivity. Tapping a list item passes its paid code to the activity's
 * checkProductAndOpenCart.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.TestClass;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestPlanCreateWizardStep1 extends Fragment implements Step, BlockingStep {

    /**
     * Upper bound on selected sets: 50 passes, 51 fails verifyStep.
     */
    private static int MAX_TOPICS = 50;
    /**
     * Filled only by verifyStep, so onNextClicked hands on the list read at the last verification.
     */
    List<QuestionSet> questionSets;
    TestPlanQuestionSetAdapter adapter;
    ExpandableListView listView;
    RadioGroup radioGroup;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_testplan_create_wizard_step1, container, false);
        TextView tStepDesc = v.findViewById(R.id.TextStepDesc);
        tStepDesc.setTypeface(AppLib.typefaceNormal);
        RadioButton rbTopic = v.findViewById(R.id.RadioByTopics);
        RadioButton rbClass = v.findViewById(R.id.RadioByClass);

        rbTopic.setTypeface(AppLib.typefaceLite);
        rbClass.setTypeface(AppLib.typefaceLite);

        radioGroup = v.findViewById(R.id.RadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the class radio button switches to class grouping. Any other checked id
                // goes back to category grouping.
                boolean checkedByClass = checkedId == R.id.RadioByClass;
                buildQuestionSetGroupList(checkedByClass);
            }
        });

        // With test classes hidden, the radio group is removed and the list stays grouped by
        // category.
        if(AppLib.HIDE_TESTCLASSES){
            radioGroup.setVisibility(View.GONE);
        }


        listView = v.findViewById(R.id.ExpandableListView);
        // Grouping by category is the starting view.
        buildQuestionSetGroupList(false);

        return v;
    }

    @Override
    public VerificationError verifyStep() {
        // Before the list is built there is no adapter to read selections from, so this counts as
        // nothing selected.
        if(this.adapter == null){
            return new VerificationError(getString(R.string.msg_test_plan_questions_not_found));
        }
        questionSets = adapter.getSelectedQuestionSets();
        // An empty selection is rejected with the same message as a missing adapter.
        if (questionSets.size()<1){
            return new VerificationError(getString(R.string.msg_test_plan_questions_not_found));
        }
        if(questionSets.size() > MAX_TOPICS){
            return new VerificationError(getString(R.string.msg_test_plan_question_set_max_reached));
        }
        return null;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError e) {
    }


    /**
     * Rebuilds the list for the chosen grouping. Because a new adapter replaces the old one,
     * selections made under the previous grouping are not carried over.
     */
    private void buildQuestionSetGroupList(boolean byClass) {

        Map<Integer, List<QuestionSet>> groupMap = new HashMap<>();
        List<QuestionSetGroup> questionSetGroupList;
        int groupType = 0;
        if(byClass){
            // Test classes are copied into a new list, and each loads its question sets from its
            // codes before its items are read below.
            questionSetGroupList = new ArrayList<>(ContentLoader.getTestClass());
            for(int i=0; i< questionSetGroupList.size(); i++){
                TestClass testClass = ((TestClass) questionSetGroupList.get(i));
                testClass.loadQuestionSetsFromCodes();
            }
            // groupType 1 tells the adapter it shows classes. 0 means categories.
            groupType = 1;
        } else {
            questionSetGroupList =  new ArrayList<>(ContentLoader.getQuestionCategoryDescriptor());
        }




        for(int i=0; i<questionSetGroupList.size(); i++)
        {
            QuestionSetGroup group = questionSetGroupList.get(i);
            // Maps each group's id to its items. If two groups share an id, the later one's items
            // replace the earlier ones.
            groupMap.put(
                    group.getId(),
                    group.getItems()
            );
        }

        adapter = new TestPlanQuestionSetAdapter(getActivity(), questionSetGroupList, groupMap, groupType);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                        // The tapped set's paid code is passed to the activity, and returning true
                        // marks the click as handled.
                        QuestionSet selectedItem = adapter.getChild(groupPosition, childPosition);
                        ((TestPlanCreateWizardActivity) getActivity()).checkProductAndOpenCart(selectedItem.getPaidCode());
                        return true;
            }
        });
    }



    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        TestPlanCreateWizardActivity parent = (TestPlanCreateWizardActivity)getActivity();
        // Stores the list kept by verifyStep for the activity to use in onCompleted.
        parent.setDataQuestionSetList(questionSets);
        callback.goToNextStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {

    }


}
