/*
 * Shows the lesson for one question set and lets the user start an exam on it. onCreate reads the
 * set, its lesson and its group from the extras. If the lesson HTML is long enough, it is shown in
 * a WebView; otherwise a no-theory panel appears. When stored stats for the set exist, it also
 * shows the question count and a grade image. The start button builds an EXAM test of 10, 20 or 30
 * questions from the set's code. It then opens TestActivity and finishes this screen.
 */
package com.zalladex.grammarlib.activity.learn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.StatManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.HTMLHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCompletion;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LearnMainActivity extends BaseActivity {
	/**
	 * Lesson HTML shorter than this many characters is treated here as no lesson.
	 * LearnSelectActivity also uses this constant to filter its list.
	 */
	public static final int MIN_LEARN_LENGTH = 10;
	private QuestionSet questionSet;
	private QuestionSetGroup questionSetGroup;
	private QuestionSetLearn questionSetLearn;
	private Button buttonStartTest;
	private QuestionSetCompletion questionSetCompletion;
	/**
	 * The grading system is fetched once, when the activity object is created.
	 */
	GradingSystem gradingSystem = GradeManager.getGradingSystem();
	private static String pa = "PA_PLACEHOLDER";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		super.init();
		setContentView(R.layout.activity_learn_main);	
		
		getMyActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle bundle = getIntent().getExtras();	
		// Without extras, all three fields stay null. The no-lesson view then shows, the null set
		// is logged, and startTest shows a not-found toast.
		if (bundle != null) {
			questionSet =  (QuestionSet)bundle.getSerializable(Constants.BUNDLE_OBJ_QUESTION_SET);

			questionSetLearn =    (QuestionSetLearn)bundle.getSerializable(Constants.BUNDLE_OBJ_QUESTION_SET_LEARN);
			questionSetGroup =     (QuestionSetGroup)bundle.getSerializable(Constants.BUNDLE_OBJ_QUESTIONSETGROUP);
		}
		
		buildView();

		// build first ui layer - if theory available
		if (questionSetLearn == null || questionSetLearn.getLearnHTML() == null || questionSetLearn.getLearnHTML().length() < MIN_LEARN_LENGTH)
			buildViewNoLearn(); 
		else {
			// Only reached when the lesson HTML is non-null and at least MIN_LEARN_LENGTH
			// characters long.
			buildViewHasLearn();
		}
		
		// build stats ui layer
		if (questionSet != null) {
			StatManager statManager = new StatManager();
			Stat totalStats = statManager.loadStatsForQuestionSet(questionSet.getCode());
			// The completion panel appears only after at least one question of this set has been
			// answered.
			if (totalStats.getTotalQuestionCount() > 0) {
				buildViewHasCompletion(totalStats);
			}
		} else {
			// This is logged, not thrown, so the screen still opens.
			FirebaseCrashlytics.getInstance().log("LearnMain activity: question set is null!");
		}
	}
	
	private void buildView() {
		buttonStartTest = findViewById(R.id.ButtonStartTest);	
		
		buttonStartTest.setTypeface(AppLib.typefaceBold);
		buttonStartTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startTest();
			}		
		});	
	}
	
	/**
	 * Loads a screen-size-specific HTML page from the app assets into the WebView. Once the page
	 * finishes, it swaps the "content" element for the lesson markup and re-renders the math by
	 * script.
	 */
	private void buildViewHasLearn() {
		final String LEARN_HTML_FILE = AppLib.getEnumScreenSize().getHTMLFile();
		final WebView webview = findViewById(R.id.WebViewLearn);
		
		webview.setVisibility(View.VISIBLE);
		webview.setBackgroundColor(0x000000); // transparent

		// Scrolling
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setScrollbarFadingEnabled(false);
		// Returning true consumes long presses, so the WebView gets no long-press handling.
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webview.setLongClickable(false);
		
		// Math blocks are wrapped first, then the text goes through LangManager.textFormat, and
		// then SVG is injected.
		String content = HTMLHelper.injectSVG(LangManager.textFormat(HTMLHelper.wrapJQMathBlock(questionSetLearn.getLearnHTML())));    
        // In light mode the wrapper also gets the text-dark class.
        String classes = AppLib.isDarkMode() ? "<div class=\"hol-learn\">" : "<div class=\"hol-learn text-dark\">";
        final String finalText = classes + HTMLHelper.stripNewLines(content) + "</div>";
        
        WebSettings settings = webview.getSettings();
        // JavaScript must be on, because the lesson is inserted and its math reloaded by script
        // after the page loads.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        
        Runnable r = new Runnable() {
        	public void run() {
	        	webview.loadUrl("file:///android_asset/" + LEARN_HTML_FILE);
	        	webview.setWebViewClient(new WebViewClient() {   	        		
	        		@Override
	        		public void onPageFinished(WebView view, String url) {
	        			super.onPageFinished(view, url);	        			
	        			HTMLHelper.jsReplace(webview, "content", finalText);	        				
	        			HTMLHelper.jsJQMathReload(webview);	        			
	        		}
	        	});
        	
        	}
        };
      
        // Posting defers the load to the view's message queue, after onCreate returns.
        webview.post(r);
        
	}
	
	/**
	 * Shows the no-theory container and hides the ScrollView.
	 */
	private void buildViewNoLearn() {
		findViewById(R.id.ContNoTheory).setVisibility(View.VISIBLE);
		findViewById(R.id.ScrollView).setVisibility(View.GONE);
		
		TextView tView = findViewById(R.id.TextViewNoTheory);
		tView.setTypeface(AppLib.typefaceBold);
		
		tView = findViewById(R.id.TextViewRunTest);
		tView.setTypeface(AppLib.typefaceLite);
	}
	
	private void buildViewHasCompletion(Stat stat) {
		TextView tView;
		ImageView imgView;

		// The grade comes from all errors and all questions answered in this set's stats.
		Grade grade = gradingSystem.getGrade(stat.getTotalQuestionErrors(), stat.getTotalQuestionCount());
				
		findViewById(R.id.ContTestInfo).setVisibility(View.VISIBLE);
		tView = findViewById(R.id.TextViewTestQuestionCount);
		tView.setTypeface(AppLib.typefaceNormal);
		tView = findViewById(R.id.TextViewTestAvgGrade);
		tView.setTypeface(AppLib.typefaceNormal);
		tView = findViewById(R.id.TextViewTestCountVal);
		tView.setTypeface(AppLib.typefaceBold);
		tView.setText(String.valueOf(stat.getTotalQuestionCount()));
				
		imgView = findViewById(R.id.ImageViewGrade);
		imgView.setImageResource(grade.getImgResource(0));
	}
	
	private void startTest() {
		TestFactory testFactory = new TestFactory(EnumTestType.EXAM);
		Test test = null;
		
		// Without a set there are no codes to build a test from.
		if(questionSet == null){
			ToastHandler.showToast(this, getString(R.string.not_found), Toast.LENGTH_SHORT);
			return;
		}
		
		// Mode 0 gives 10 questions, mode 1 gives 20, and any other value keeps 30.
		int numberOfQuestionsTag = PrefManager.getInstance().getQuestionCountMode();
		int NUMBER_OF_QUESTIONS = 30;
		if(numberOfQuestionsTag == 0) NUMBER_OF_QUESTIONS = 10;
		if(numberOfQuestionsTag == 1) NUMBER_OF_QUESTIONS = 20;
		
		//create test
		List<String> codes = Arrays.asList(questionSet.getCode());
		try {
			// An IOException is recorded to Crashlytics and the method returns without a message
			// to the user.
			test = testFactory.createTest(questionSetGroup, codes, NUMBER_OF_QUESTIONS, false);	
		} catch (IOException e1) {
			FirebaseCrashlytics.getInstance().recordException(e1);
			return;
		}
		// A null test is logged with the codes it was asked for.
		if (test == null) {
			FirebaseCrashlytics.getInstance().recordException(
					new Exception("Learn exception - NO TEST AVAILABLE, codes:" + Helper.getListAsString(codes)));
			return;
		}
					
		Intent i = new Intent(this, TestActivity.class);
		i.putExtra(Constants.BUNDLE_OBJ_TEST, test);
		// Class.toString gives "class " followed by the full class name.
		i.putExtra("class", LearnMainActivity.class.toString());
		// With NO_HISTORY, TestActivity leaves the back stack once the user navigates away.
		// Together with finish() below, back from the test does not return to this screen.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	
		
		startActivityWithAnim(i);
		finish();  
	}

	public static String getPa() {
		return pa;
	}	
	
}
