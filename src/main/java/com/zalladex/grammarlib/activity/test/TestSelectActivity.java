/*
 * Reads a question set group, an optional set code and the error-first flag from the intent.
 * buildView shows the group's sets as a multiple-choice list, whose positions match the indices of
 * questionSets; that match is how check states are mapped back to sets. startTest gathers the
 * codes of the checked sets and builds an EXAM test with TestFactory from them, the chosen
 * question count and the error-first option. It then opens TestActivity with that test. The chosen
 * question count is stored at once through PrefManager, not when the test starts.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toastfix.toastcompatwrapper.ToastHandler;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the question sets of a group (category or test class) to pick for a test, with the
 * question count and the error-first option, and starts the test. A set code passed in (from
 * search) is the only one picked at first; otherwise all are.
 */
public class TestSelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Question count of each question count mode of PrefManager (0 short, 1 medium, 2 long).
	 */
	private static final int[] QUESTION_COUNTS = {10, 20, 30};
	/**
	 * Same order as QUESTION_COUNTS: index i is both PrefManager mode i and the count
	 * QUESTION_COUNTS[i].
	 */
	private static final int[] QUESTION_COUNT_BUTTONS = {R.id.RadioQuestionCount10, R.id.RadioQuestionCount20, R.id.RadioQuestionCount30};

	private QuestionSetGroup questionSetGroup;
	private List<QuestionSet> questionSets;
	private ListView listView;
	private CheckBox cbSelectAll;
	private CheckBox cbErrorsFirst;
	private RadioGroup rgQuestionCount;
	/**
	 * elapsedRealtime of the last accepted start tap; 0 lets the first tap through.
	 */
	private long mLastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		setContentView(R.layout.activity_test_select);

		Bundle extras = getIntent().getExtras();
		questionSetGroup = (QuestionSetGroup) extras.getSerializable(Constants.BUNDLE_OBJ_QUESTIONSETGROUP);
		String questionSetCode = extras.getString(Constants.BUNDLE_QUESTION_SET_CODE);
		// Missing extra reads as false.
		boolean errorsFirst = extras.getBoolean(Constants.BUNDLE_TEST_WITH_ERRORS_FROM_LAST);

		getMyActionBar().setDisplayHomeAsUpEnabled(true);
		if (questionSetGroup != null) {
			getMyActionBar().setTitle(questionSetGroup.getName());
		}
		buildView(questionSetCode, errorsFirst);
		initInapp(false);
	}

	private void buildView(String questionSetCode, boolean errorsFirst) {
		((TextView) findViewById(R.id.TextViewSelectTitle)).setTypeface(AppLib.typefaceBold);
		((TextView) findViewById(R.id.TextViewQuestionCount)).setTypeface(AppLib.typefaceNormal);

		questionSets = new ArrayList<>();
		// A null group or null item list leaves the list empty; starting then only shows the
		// "select a question set" message.
		if (questionSetGroup != null && questionSetGroup.getItems() != null) {
			questionSets.addAll(questionSetGroup.getItems());
		}
		List<String> names = new ArrayList<>();
		for (QuestionSet qs : questionSets) {
			names.add(qs.getName());
		}

		listView = findViewById(R.id.ListViewQuestionSets);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));

		// -1 means no code was passed or none matched, and then every set is checked; if a code
		// appears more than once, the last match wins.
		int preselected = -1;
		for (int i = 0; i < questionSets.size(); i++) {
			if (questionSetCode != null && questionSets.get(i).getCode().equals(questionSetCode)) {
				preselected = i;
			}
		}
		for (int i = 0; i < questionSets.size(); i++) {
			// With 3 sets and a match at position 1, only position 1 is checked; with no match,
			// all three are.
			listView.setItemChecked(i, preselected < 0 || i == preselected);
		}
		if (preselected >= 0) {
			listView.setSelection(preselected);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Runs after the list has updated its check state, so the box is checked only when
				// every set is: unchecking one of 3 clears it.
				cbSelectAll.setChecked(getCheckedCount() == questionSets.size());
			}
		});

		cbSelectAll = findViewById(R.id.CheckBoxSelectAll);
		cbSelectAll.setTypeface(AppLib.typefaceNormal);
		// Starts in agreement with the list: checked exactly when every set was checked above.
		cbSelectAll.setChecked(preselected < 0);
		cbSelectAll.setOnClickListener(this);

		rgQuestionCount = findViewById(R.id.RadioGroupQuestionCount);
		int mode = PrefManager.getInstance().getQuestionCountMode();
		// A stored mode out of range falls back to the last button: mode 5 selects index 2, which
		// is 30 questions.
		rgQuestionCount.check(QUESTION_COUNT_BUTTONS[mode >= 0 && mode < QUESTION_COUNTS.length ? mode : QUESTION_COUNTS.length - 1]);
		rgQuestionCount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The choice is kept as the question count mode that the other test starts read too.
				for (int i = 0; i < QUESTION_COUNT_BUTTONS.length; i++) {
					if (QUESTION_COUNT_BUTTONS[i] == checkedId) {
						PrefManager.getInstance().setQuestionCountMode(i);
					}
				}
			}
		});

		cbErrorsFirst = findViewById(R.id.CheckBoxErrorsFirst);
		cbErrorsFirst.setTypeface(AppLib.typefaceNormal);
		// Even if the caller asks for errors first, the option starts unchecked without the full
		// product.
		cbErrorsFirst.setChecked(errorsFirst && ProdManager.hasFullProduct());
		cbErrorsFirst.setOnClickListener(this);

		Button bStart = findViewById(R.id.ButtonStartTest);
		bStart.setTypeface(AppLib.typefaceBold);
		bStart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.CheckBoxSelectAll) {
			for (int i = 0; i < questionSets.size(); i++) {
				// A CheckBox toggles before its click listener runs, so isChecked already gives
				// the new state that is copied to every row.
				listView.setItemChecked(i, cbSelectAll.isChecked());
			}
			return;
		}
		if (v.getId() == R.id.CheckBoxErrorsFirst) {
			// Tests from errors belong to the full version: without it the option opens the offer.
			if (cbErrorsFirst.isChecked() && !ProdManager.hasFullProduct()) {
				cbErrorsFirst.setChecked(false);
				showUpSell("", true);
			}
			return;
		}
		// Taps within 500 ms of the last accepted one are ignored, so one press starts one test.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		// Any other click that passes the guard and is not the start button does nothing.
		if (v.getId() == R.id.ButtonStartTest) {
			startTest();
		}
	}

	private int getCheckedCount() {
		int count = 0;
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < questionSets.size(); i++) {
			// SparseBooleanArray.get returns false for positions that were never checked.
			if (checked.get(i)) count++;
		}
		return count;
	}

	private void startTest() {
		List<String> codes = new ArrayList<>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < questionSets.size(); i++) {
			if (checked.get(i)) {
				QuestionSet qs = questionSets.get(i);
				// A set that needs a product the user lacks opens the cart instead of the test.
				if (checkProductAndOpenCart(qs.getPaidCode())) return;
				// Codes keep list order; if a set needs a missing product, the method returns at
				// that set and the codes gathered so far are dropped.
				codes.add(qs.getCode());
			}
		}
		if (codes.isEmpty()) {
			ToastHandler.showToast(this, getString(R.string.msg_select_question_set), Toast.LENGTH_SHORT);
			return;
		}

		// Falls back to 10 if no radio button matches the checked id.
		int questionCount = QUESTION_COUNTS[0];
		for (int i = 0; i < QUESTION_COUNT_BUTTONS.length; i++) {
			if (rgQuestionCount.getCheckedRadioButtonId() == QUESTION_COUNT_BUTTONS[i]) questionCount = QUESTION_COUNTS[i];
		}
		boolean testWithErrorsFromLast = cbErrorsFirst.isChecked();

		Test test = null;
		try {
			// An IOException is recorded with Crashlytics and leaves test null, which the check
			// below turns into a message.
			test = new TestFactory(EnumTestType.EXAM).createTest(questionSetGroup, codes, questionCount, testWithErrorsFromLast);
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		// The error-first test is null (or empty) while no error statistics of these sets are stored.
		if (test == null) {
			// The message depends on the option: with errors first, a missing test means there is
			// no error data; otherwise the questions failed to load.
			ToastHandler.showToast(this, getString(testWithErrorsFromLast ? R.string.msg_errors_first_no_data : R.string.msg_error_loading_questions), Toast.LENGTH_SHORT);
			return;
		}

		Intent intent = new Intent(this, TestActivity.class);
		intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
		// Class.toString adds the "class " prefix, so the value is "class " followed by the full
		// name of TestSelectActivity.
		intent.putExtra("class", TestSelectActivity.class.toString());
		startActivityWithAnim(intent);
	}
}
