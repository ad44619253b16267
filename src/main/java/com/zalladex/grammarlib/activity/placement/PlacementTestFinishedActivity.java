/*
 * Shows the result screen after a placement test. onCreate reads the finished Test from the
 * launching intent and asks the current grading system for a grade based on the user's error and
 * question counts. buildView then fills the texts and images with that grade, the error ratio, the
 * percentage correct and the duration. Both test and grade must be set before buildView runs,
 * because it reads both. A close button finishes the screen, and clicks that come within 500 ms of
 * the last accepted click are ignored.
 */
package com.zalladex.grammarlib.activity.placement;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Test;

public class PlacementTestFinishedActivity extends BaseActivity implements View.OnClickListener {
	  
    protected static final String TAG = "PlacementTestFinishedActivity";
    
    private Test test;
    private long mLastClickTime = 0;
	
	private Button bClose;
	private Button bRunAgain;
    private TextView tResult;
	private TextView tErrors;
	private TextView tDuration;
	private ImageView iGrade;
	private ImageView iEduard;
	private Button bTestResult;
	
	Grade grade;
	/**
	 * Taken when the activity object is constructed, before onCreate, so a grading system changed
	 * later in preferences is not picked up by this instance.
	 */
	private GradingSystem gradingSystem = GradeManager.getGradingSystem();
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.init();
		setContentView(R.layout.activity_placement_test_finished);
		// The launcher must put the Test under Constants.BUNDLE_OBJ_TEST; the grade below and
		// everything in buildView depend on it.
		test = (Test) this.getIntent().getExtras().getSerializable(Constants.BUNDLE_OBJ_TEST);
		// The grade uses the question count stored on the user's test record, while the percentage
		// in buildView divides by the test's own question count.
		grade = gradingSystem.getGrade(test.getUserTest().getErrorCount(), test.getUserTest().getQuestionCount());
		
        getMyActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		
		getPrefManager().addTestsLaunchedCount();
		
		buildView();
	}
	
	private void buildView() {
		tResult = findViewById(R.id.TextViewTestResult);
		tResult.setTypeface(AppLib.typefaceLite);
		
		tErrors = findViewById(R.id.TextViewTestErrors);
		tErrors.setTypeface(AppLib.typefaceLite);
		tDuration = findViewById(R.id.TextViewTestDuration);
		tDuration.setTypeface(AppLib.typefaceLite);
		
		
		bClose = findViewById(R.id.ButtonClose);
		bClose.setOnClickListener(this);
		bClose.setTypeface(AppLib.typefaceBold);
	
		iGrade = findViewById(R.id.ImageGrade);
		iGrade.setImageResource(grade.getImgResource(0));
		
		tResult.setText(grade.getTextResource());
		
		iEduard = findViewById(R.id.ImageEduard);
		// A resource id of 0 means the grade has no picture, so the layout's default image is
		// kept.
		if(grade.getImgEduard() > 0) {
			iEduard.setImageResource(grade.getImgEduard());			
		}
		
		// Built as HTML so the two counts can be bold; Html.fromHtml turns the tags into styled
		// text below.
		String result = getString(R.string.t_test_result_errs_1) + " <b>" +
				String.valueOf(test.getUserTest().getErrorCount()) + 
				"</b> " + getString(R.string.t_z) + " <b>" + 
				String.valueOf(test.getQuestionCount()) + "</b> " + getString(R.string.t_questions);
		// Integer arithmetic truncates the error share before subtracting, e.g. 3 errors of 8
		// questions gives 300 / 8 = 37, so 63% is shown. The question count must be nonzero, since
		// integer division by zero throws.
		result += "<br>" + "<b>(" +
				String.valueOf(100 - (test.getUserTest().getErrorCount() * 100 / test.getQuestionCount())) + "% " + getString(R.string.correct) +
				")" + "</b>";
		tErrors.setText(Html.fromHtml(result));
		tDuration.setText(Html.fromHtml(
				getString(R.string.t_test_duration) + " <b>" + Helper.getTimeDurationAsString(test.getUserTest().getDuration(), "") + "</b>"));
	}
	
	@Override
	public void onClick(View v) {
		
		//anti-double click
	    if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
	        return;
	    }
	    mLastClickTime = SystemClock.elapsedRealtime();
		
	    
	    if(v.getId() == R.id.ButtonClose) {
	    	finishWithAnim();
		}
	}
	  
}
