/*
 * Lists past test attempts, filtered by the plan id from the intent extras, loading them through
 * UserTestDAO and binding them with ResultsAdapter. Row buttons call back here: command 1 opens
 * the create-study-plan dialog and any other command rebuilds and launches a test from the
 * question sets of that attempt that still exist in the current content. Tapping a row opens
 * ResultsDetailActivity for that test id. The delete button asks for confirmation, deletes
 * history, then calls loadData and buildView again; both loadData and hideActionButtons are
 * protected so subclasses can change what is listed and shown.
 */
package com.zalladex.grammarlib.activity.results;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.DialogCreateStudyPlan;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.db.BaseDAO;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.model.UserTestQuestion;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResultsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays 0 when there are no extras or the key is missing, since getInt returns 0 then; a
     * positive value also hides the run-test hint on an empty list.
     */
    private int planId = 0;
    private ResultsAdapter adapter;
    private ListView listView;
    protected List<UserTest> list;
    private Button bDelete;
    private TextView noResults, runTest;
    /**
     * Passed to the adapter to hide row buttons and also hides the delete button.
     */
    protected boolean hideActionButtons = false;
    // prevent click jam (single click could result in multiple click events)
    private long mLastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_results);

        Bundle extras = getIntent().getExtras();
        if (extras != null) planId = extras.getInt(Constants.BUNDLE_PLAN_ID);

        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        // loadData must run first because buildView reads list.
        loadData();
        buildView();
    }

    /**
     * Called again after history deletion, so it looks up the views and creates a new adapter over
     * the reloaded list each time.
     */
    private void buildView() {
        bDelete = findViewById(R.id.ButtonDeleteHistory);
        bDelete.setTypeface(AppLib.typefaceBold);
        bDelete.setOnClickListener(this);

        listView = findViewById(R.id.ListViewResults);
        noResults = findViewById(R.id.TextViewNoResults);
        noResults.setTypeface(AppLib.typefaceBold);
        runTest = findViewById(R.id.TextViewRunTest);
        runTest.setTypeface(AppLib.typefaceNormal);

        if (list != null) {
            adapter = new ResultsAdapter(this, R.layout.activity_results_item, list, hideActionButtons);
            adapter.setOnBtnClickListener(new ResultsAdapter.OnBtnClickListener() {
                @Override
                public void onClick(UserTest history, int command) {
                    if (history != null) {
                        // The adapter sends 1 from the create-study-plan button and 0 from the
                        // start-test button.
                        if (command == 1) {
                            openCreateStudyPlanDialog(history);
                        } else {
                            launchTest(history);
                        }
                    }
                }
            });
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    UserTest item = (UserTest) listView.getAdapter().getItem(position);
                    startDetailActivity(item);
                }
            });
        }

        // With results, the delete button shows and both hints hide; with none, the no-results
        // text shows and the run-test hint shows only when no plan filter is set (planId 0).
        if (list.size() > 0) {
            noResults.setVisibility(View.GONE);
            runTest.setVisibility(View.GONE);
            bDelete.setVisibility(View.VISIBLE);
        } else {
            noResults.setVisibility(View.VISIBLE);
            bDelete.setVisibility(View.GONE);
            if (planId > 0) runTest.setVisibility(View.GONE);
            else runTest.setVisibility(View.VISIBLE);
        }

        // Applied last, so it wins over the visibility chosen above.
        if(hideActionButtons) {
            bDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // prevent multiple click events on single click
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500L)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v.getId() == R.id.ButtonDeleteHistory) {
            deleteHistory();
        }
    }

    protected void loadData() {
        list = new UserTestDAO().loadAll(planId);
    }

    private void deleteHistory() {
        AlertDialog.Builder dialog = Helper.getAlertDialogBuider(ResultsActivity.this);
        dialog.setMessage(getString(R.string.dialog_delete_history));
        dialog.setPositiveButton(getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dd, int id) {
                        // Called without planId, after confirmation; the list is reloaded and the
                        // view rebuilt before the dialog closes.
                        BaseDAO.deleteHistoryAll();

                        // do refresh after db delete
                        loadData();
                        buildView();

                        dd.dismiss();
                    }
                });
        dialog.setNegativeButton(getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                        di.dismiss();
                    }
                });
        dialog.create();
        dialog.show();
    }

    private void launchTest(UserTest h) {
        // get question descriptor
        // - load records with question descriptor codes
        List<String> questionDescrList = loadQuestionSetList(h);
        // If none of the attempt's question sets exist in the current content, a toast is shown
        // and no test starts.
        if (questionDescrList.size() == 0) {
            ToastHandler.showToast(this, getString(R.string.not_found), Toast.LENGTH_SHORT);
            return;
        }
        // - create test dynamically
        TestFactory testFactory;
        Test test;
        try {
            // create test
            testFactory = new TestFactory(EnumTestType.EXAM);
            // Built as an EXAM test with the original attempt's name, category and question count
            // over the still-existing question sets.
            test = testFactory.createTest(h.getTestName(), h.getCategoryId(), h.getCategoryIdType(), questionDescrList, h.getQuestionCount(), false, false, false);
        } catch (IOException e) {
            // On IOException only the stack trace is printed and the user stays on this screen.
            e.printStackTrace();
            return;
        }

        // The test activity starts only when the built test has at least one question.
        if (test != null && test.getQuestionCount() > 0) {
            // send test for new activity
            Intent intent = new Intent(this, TestActivity.class);
            // The extra holds Class.toString of this activity, e.g. "class
            // com.zalladex.grammarlib.activity.results.ResultsActivity".
            intent.putExtra("class", ResultsActivity.class.toString());
            intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
            // NO_HISTORY keeps the test activity off the back stack once left, and finish closes
            // this list as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityWithAnim(intent);
            finish();
        }
    }

    private List<String> loadQuestionSetList(UserTest h) {
        // The set removes duplicates, so codes A, A, B plus a code missing from the content give A
        // and B, in no set order.
        Set<String> questionDescrUnique = new HashSet<>();
        // - load records with question descriptor codes
        List<UserTestQuestion> userTestQuestions = new UserTestQuestionDAO().loadAll(h.getTestId());
        if (userTestQuestions == null) return null;
        for (int i = 0; i < userTestQuestions.size(); i++) {
            UserTestQuestion utq = userTestQuestions.get(i);
            String qdCode = utq.getQuestionSetCode();
            // - store question sets that exist in the current content
            if (ContentLoader.getQuestionSetDescriptorFromCode(qdCode) != null) {
                questionDescrUnique.add(qdCode);
            }

        }

        return new ArrayList<>(questionDescrUnique);
    }

    protected void startDetailActivity(UserTest h) {
        Intent intent = new Intent(getBaseContext(), ResultsDetailActivity.class);
        intent.putExtra(Constants.BUNDLE_TEST_ID, h.getTestId());
        startActivityWithAnim(intent);
    }

    private void openCreateStudyPlanDialog(UserTest h) {
        // The cast holds because loadQuestionSetList returns an ArrayList, which
        // Bundle.putSerializable accepts.
        final ArrayList<String> questionSetCodes = (ArrayList<String>) loadQuestionSetList(h);
        GradingSystem gradingSystem = GradeManager.getGradingSystem();
        // The grade comes from this attempt's error and question counts and goes to the dialog as
        // its numeric value.
        Grade grade = gradingSystem.getGrade(h.getErrorCount(), h.getQuestionCount());

        Bundle args = new Bundle();
        args.putSerializable(Constants.BUNDLE_OBJ_QUESTION_SET, questionSetCodes);
        args.putString(Constants.BUNDLE_TEST_NAME, h.getTestName());
        args.putInt(Constants.BUNDLE_GRADE, grade.getGradeValue());

        final DialogCreateStudyPlan dialog = new DialogCreateStudyPlan();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_create_study_plan");
        // The listener is attached after show; buying premium closes the dialog and opens the
        // upsell screen.
        dialog.setOnUserActionListener(new DialogCreateStudyPlan.OnUserActionListener() {
            @Override
            public void onBuyPremiumClick() {
                dialog.dismiss();
                showUpSell("", false);
            }
        });
    }
}
