/*
 * Lets the user pick a grade for a placement test and then starts the test. buildView fills a
 * spinner with a prompt at position 0 followed by each TestClass name, so spinner position p maps
 * to list index p - 1. Selecting a class shows how many questions its test will have. The start
 * button rejects the prompt position and calls startTest, which drops the class's avoided
 * question-set codes and has TestFactory build a placement test from the rest. startTest then
 * hands that test to TestActivity and closes this screen.
 */
package com.zalladex.grammarlib.activity.placement;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.SpinnerAdapter;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestClass;
import com.zalladex.grammarlib.model.TestFactory;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlacementTestStartActivity extends BaseActivity {
	  
    protected static final String TAG = "PlacementTestStartActivity"; 
    private long mLastClickTime = 0;
    private Button bStart;
	
	/**
	 * Questions drawn from each question set; both the count shown in the spinner listener and the
	 * count passed to the factory use it.
	 */
	private static final int NUMBER_OF_QUESTIONS_FROM_QS = 2;
	private GradingSystem gradingSystem = GradeManager.getGradingSystem();
	private Test test;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_placement_test_start);
                        
        getMyActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		
		getPrefManager().addTestsLaunchedCount();
      	
		buildView();
		
 	}
	
	private void buildView() {
		TextView t = findViewById(R.id.TextViewPlacementTestTitle);
		t.setTypeface(AppLib.typefaceBold);
		t = findViewById(R.id.TextViewPlacementTestDesc);
		t.setTypeface(AppLib.typefaceNormal);	
		t = findViewById(R.id.TextViewChooseGrade);
		t.setTypeface(AppLib.typefaceNormal);
		
		t = findViewById(R.id.TextViewPlacementTestDescSmall);
		t.setTypeface(AppLib.typefaceNormal);
		
		final TextView tQuestionCount = findViewById(R.id.TextViewPlacementTestQuestionCount);
		tQuestionCount.setTypeface(AppLib.typefaceNormal);		
		
		// Index 0 holds the prompt, which shifts every class name one place after its index in
		// listTestClasses.
		List<String> listTestClassesSpinner = new ArrayList<String>();		
		listTestClassesSpinner.add(getString(R.string.t_choose_grade));
		
		final Spinner spinnerClasses = findViewById(R.id.SpinnerClasses);
		final List<TestClass> listTestClasses = ContentLoader.getTestClass();
		// When there are no classes, the spinner gets no adapter and reports position -1, so the
		// start button only shows the choose-grade toast.
		if(listTestClasses != null && listTestClasses.size() > 0) {
			for (TestClass testClass : listTestClasses) {
				listTestClassesSpinner.add(testClass.getName());	
			}
						
			spinnerClasses.setAdapter(new SpinnerAdapter(this, R.layout.custom_spinner_item_big, listTestClassesSpinner));			
			spinnerClasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// Position 0 is the prompt and leaves the count text as it was.
					if(position > 0) {
						TestClass tc = listTestClasses.get(position - 1);
						int testCount = NUMBER_OF_QUESTIONS_FROM_QS * tc.getQuestionSetCodes().size();
						if(tc.getQuestionSetCodesPlacementAvoid() != null) {
							// For example, 12 question sets with 2 avoided gives 2 * 10 = 20
							// questions. This subtraction agrees with the filtering in startTest
							// only when each avoided code appears exactly once among the
							// question-set codes.
							testCount = NUMBER_OF_QUESTIONS_FROM_QS * (tc.getQuestionSetCodes().size() - tc.getQuestionSetCodesPlacementAvoid().size());
						}
						tQuestionCount.setText(getString(R.string.t_question_count) + ": " + String.valueOf(testCount));	
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		
		
		bStart = findViewById(R.id.ButtonContinue);
		bStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = spinnerClasses.getSelectedItemPosition();
				// pos < 1 covers both the prompt (0) and an empty spinner (-1).
				if(pos < 1) {
					ToastHandler.showToast(PlacementTestStartActivity.this, getString(R.string.t_choose_grade_long), Toast.LENGTH_SHORT);
					return;
				}
				TestClass tc = listTestClasses.get(pos - 1);
				
				startTest(tc);
			}
		});
		bStart.setTypeface(AppLib.typefaceBold);
	}
	
	private void startTest(TestClass tc) {
		
		//anti-double click
	    if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
	        return;
	    }
	    mLastClickTime = SystemClock.elapsedRealtime();
		
	    List<String> qscodes = new ArrayList<String>();	    
	    // The labelled continue skips a code as soon as it equals any avoided code; the kept codes
	    // stay in their original order, and duplicate codes are kept.
	    outerForCodes: for (String code : tc.getQuestionSetCodes()) {
	    	if(tc.getQuestionSetCodesPlacementAvoid() != null) {
	    		for (String codeAvoid : tc.getQuestionSetCodesPlacementAvoid()) {
	    			if(codeAvoid.equals(code)) {
	    				continue outerForCodes;
	    			}
	    		}	    		
	    	}
			qscodes.add(code);
		}		
		
		TestFactory factory = new TestFactory(EnumTestType.PLACEMENT);
		try {
				
			// Builds a placement test titled with the class name from the filtered codes, drawing
			// NUMBER_OF_QUESTIONS_FROM_QS questions per set.
			Test test = factory.createTest(
					getString(R.string.t_placement_test_title) + " - " + tc.getName(),
					tc.getId(),
					tc.getCategoryIdType(),
					qscodes, 
					NUMBER_OF_QUESTIONS_FROM_QS, 
					true, false, true);
			
			// A null or empty test leaves the user on this screen with an error toast instead of
			// opening an empty test.
			if(test != null && test.getQuestionCount() > 0) {
				Intent intent = new Intent(PlacementTestStartActivity.this, TestActivity.class);
				intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
				// With NO_HISTORY, TestActivity is not kept on the back stack once left; finish()
				// also removes this start screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityWithAnim(intent);
				finish();
			} else {
				ToastHandler.showToast(this, getString(R.string.msg_error_loading_questions), Toast.LENGTH_SHORT);
			}
						
			
		} catch (IOException e) {
			// Reading the question data can fail with an IOException; it gets the same toast as an
			// empty test.
			ToastHandler.showToast(this, getString(R.string.msg_error_loading_questions), Toast.LENGTH_SHORT);
		}
	}
	  
}
