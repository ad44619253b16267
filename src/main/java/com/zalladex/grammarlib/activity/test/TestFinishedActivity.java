/*
 * Shows the summary after a test ends: grade image and text, correct and error counts, and
 * duration, all built from the Test passed in the launching intent. onCreate computes the grade
 * first, because buildView, the rating-prompt check and the study-plan button all read it. On a
 * fresh start it also counts the launch and posts per-question results to the server. Clicks are
 * debounced and routed by view id. The rating panel is a two-step exchange tracked in
 * ratingDialogUserAnswer, and every path off this screen goes through getRateUsDialog, which
 * finishes the activity.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NotificationEventReceiver;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.DialogCreateStudyPlan;
import com.zalladex.grammarlib.activity.dialog.OnFragmentInteractionListener;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.UserTestQuestion;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.DataSyncManager;
import com.zalladex.grammarlib.net.TestsRestClient;
import com.zalladex.grammarlib.net.msg.TestResultAggrRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class TestFinishedActivity extends BaseActivity implements View.OnClickListener, OnFragmentInteractionListener {
	/**
	 * Values of ratingDialogUserAnswer after the first rating tap; 0 means no button has been
	 * tapped yet.
	 */
	private static final int RATING_DIALOG_USER_ANSWER_ENJOYING_YES = 1;
	private static final int RATING_DIALOG_USER_ANSWER_ENJOYING_NO = 2;
	/**
	 * Lowest grade value for which the create-study-plan button is shown.
	 */
	public static final int MIN_GRADE_TO_OFFER_CREATE_STUDY_PLAN = 2;

	private TextView tResult;
	private TextView tDuration;
	private TextView tCorrectCnt;
	private TextView tErrorCnt;
	private ImageView iGrade;
    private ImageView iEduard;
	private Button bRunAgain;
	private Button bClose;
	private Button bTestResult;
	private Button bCreateStudyPlan;
	private static int SHOW_AD_DELAY = 1500;


	protected static final String TAG = TestFinishedActivity.class.getSimpleName();
 	private Test test;

	private RelativeLayout contRating;
	private TextView tRating;
	private TextView bRatingNo, bRatingYes;
	private static final int SHOW_RATE_DIALOG_IF_TESTS_LAUNCHED_CNT = 3;
	private static int SHOW_RATE_US_FREQUENCY = 2;

	Grade grade;
	/**
	 * Time of the last accepted click, used by onClick to drop taps that come less than 500 ms
	 * apart.
	 */
	private long mLastClickTime = 0;
	/**
	 * Read when the field is initialised, before onCreate runs.
	 */
	private GradingSystem gradingSystem = GradeManager.getGradingSystem();

	/**
	 * Drives the two-step rating panel; see onClick.
	 */
	private int ratingDialogUserAnswer = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		setContentView(R.layout.activity_test_finished_new);
		
		// The launching intent must carry the Test under BUNDLE_OBJ_TEST. The grade comes from
		// that test's error count and question count.
		test = (Test)getIntent().getExtras().getSerializable(Constants.BUNDLE_OBJ_TEST);
		grade = gradingSystem.getGrade(test.getUserTest().getErrorCount(), test.getUserTest().getQuestionCount());
		getMyActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		// The launch count is bumped before hasShowRatingDialog reads it, so this test counts
		// toward the prompt rule; a recreated screen does not count it again.
		if (savedInstanceState == null) getPrefManager().addTestsLaunchedCount();
		NotificationEventReceiver.setupAlarm(AppLib.getContext());
		buildView();
		if(hasShowRatingDialog()) {
			showRatingDialog();
		}

		DataSyncManager.getInstance().sync4ParentConnect();

		// Results are posted once, not again when the activity is recreated.
		if (savedInstanceState == null) this.postResultsAggr();

		//back to normal
		AppLib.isTemporarilyUnlocked = false;
	}


	private void buildView() {
		tResult = findViewById(R.id.TextViewTestResult);
		tResult.setTypeface(AppLib.typefaceBold);

		tCorrectCnt = findViewById(R.id.TextViewCorrectCnt);
		tCorrectCnt.setTypeface(AppLib.typefaceBold);

		tErrorCnt = findViewById(R.id.TextViewErrorCnt);
		tErrorCnt.setTypeface(AppLib.typefaceBold);
		
		tDuration = findViewById(R.id.TextViewTestDuration);
		tDuration.setTypeface(AppLib.typefaceBold);

		bRunAgain = findViewById(R.id.ButtonRunAgain);
		bRunAgain.setOnClickListener(this);
		bRunAgain.setTypeface(AppLib.typefaceBold);

		bClose = findViewById(R.id.ButtonClose);
		bClose.setOnClickListener(this);
		bClose.setTypeface(AppLib.typefaceBold);

		bTestResult = findViewById(R.id.ButtonShowTestResult);
		bTestResult.setOnClickListener(this);
		bTestResult.setTypeface(AppLib.typefaceBold);


		iGrade = findViewById(R.id.ImageGrade);
		// The grade image and result text come straight from the computed grade.
		iGrade.setImageResource(grade.getImgResource(0));

		tResult.setText(grade.getTextResource());

		iEduard = findViewById(R.id.ImageEduard);
		// The character image is set only for a positive resource id; otherwise the layout's own
		// image stays.
		if(grade.getImgEduard() > 0) {
			iEduard.setImageResource(grade.getImgEduard());
		}

		StringBuilder s = new StringBuilder();
		s.append(getString(R.string.t_test_result_errs_1));
		s.append(" <b>").append(String.valueOf(test.getUserTest().getErrorCount())).append("</b> ");
		s.append(getString(R.string.t_z));
		s.append(" <b>").append(String.valueOf(test.getQuestionCount())).append("</b> ");
		s.append(getString(R.string.t_questions));
		
		String percents = String.valueOf(100 - test.getUserTest().getErrorCount() * 100 / test.getQuestionCount());
		String correct = getString(R.string.correct);


		String time = Helper.getTimeDurationAsString(test.getUserTest().getDuration(),"");
		tDuration.setText(time);
		
		// Correct count is the question count minus errors; for example, 20 questions and 3 errors
		// show 17 correct and 3 errors.
		String correctStr =  String.valueOf(test.getQuestionCount() - test.getUserTest().getErrorCount());
		tCorrectCnt.setText(correctStr);

		String errorStr = String.valueOf(test.getUserTest().getErrorCount());
		tErrorCnt.setText(errorStr);

		// Shown only when the grade value is at least 2 and the test does not belong to a test
		// plan (plan test id below 1). Otherwise the button stays hidden and bCreateStudyPlan
		// stays null.
		if (grade.getGradeValue() >= MIN_GRADE_TO_OFFER_CREATE_STUDY_PLAN && test.getTestPlanTestId() < 1) {
			bCreateStudyPlan = findViewById(R.id.ButtonImrpoveGrade);
			bCreateStudyPlan.setOnClickListener(this);
			bCreateStudyPlan.setTypeface(AppLib.typefaceBold);

			bCreateStudyPlan.setVisibility(View.VISIBLE);

			TestPlan plan = new TestPlan();
			List<String> questionSetCodes = new ArrayList<>();
			questionSetCodes.addAll(test.getQuestionSetCodes());
			// Without the full product, or when these question sets already exist in a plan, the
			// button is only tinted with the disabled color. Its click listener is still set, so
			// tapping it still opens the dialog.
			if (!ProdManager.hasFullProduct() || plan.checkQSAlreadyExists(questionSetCodes)) {
				int colorId = Helper.getColor(AppLib.getContext(), R.color.button_disabled);
				bCreateStudyPlan.getBackground().setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	/**
	 * Reveals the rating panel and wires its two buttons to onClick; the first question names the
	 * app.
	 */
	private void showRatingDialog() {
		contRating = findViewById(R.id.ContRating);
		contRating.setVisibility(View.VISIBLE);

		tRating = findViewById(R.id.TextViewRating);
		tRating.setTypeface(AppLib.typefaceLite);
		String msg = String.format(getString(R.string.t_rating_enjoying_app), getString(R.string.app_name));
		tRating.setText(msg);

		bRatingNo = findViewById(R.id.ButtonRatingNo);
		bRatingNo.setOnClickListener(this);
		bRatingNo.setTypeface(AppLib.typefaceBold);

		bRatingYes = findViewById(R.id.ButtonRatingYes);
		bRatingYes.setOnClickListener(this);
		bRatingYes.setTypeface(AppLib.typefaceBold);
	}


	@Override
	public void onClick(View v) {
		// Debounce: a second tap within 500 ms of an accepted one is ignored, whichever button it
		// hits.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();


		if(v.getId() == R.id.ButtonRunAgain) {
			// Run again restarts TestActivity with the same Test and the name of this class. With
			// no test or zero questions it just closes, like the Close button.
			if(test != null && test.getQuestionCount() > 0) {
				Intent testIntent = new Intent(this,TestActivity.class);
				testIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				testIntent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
				testIntent.putExtra("class", TestFinishedActivity.class.toString());
				getRateUsDialog(testIntent);
			} else {
				getRateUsDialog(null);
			}
		} else if(v.getId() == R.id.ButtonClose) {
			getRateUsDialog(null);
		} else if(v.getId() == R.id.ButtonShowTestResult) {
			Intent detailIntent = new Intent(this, ResultsDetailActivity.class);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The detail screen receives the stored user-test id, not the Test object.
			detailIntent.putExtra(Constants.BUNDLE_TEST_ID, test.getUserTest().getTestId());
			getRateUsDialog(detailIntent);
		} else if(v.getId() == R.id.ButtonRatingNo) {
			// On the first tap, either button only records the answer and rewrites the texts. The
			// second tap then acts: after "no", No stores RATE_US_NO and Yes opens feedback and
			// stores RATE_US_YES; after "yes", No stores RATE_US_LATER and Yes opens the store and
			// stores RATE_US_YES.
			if (this.ratingDialogUserAnswer == RATING_DIALOG_USER_ANSWER_ENJOYING_NO) {
				contRating.setVisibility(View.GONE);
				getPrefManager().setRateUs(Constants.RATE_US_NO);
			} else if (this.ratingDialogUserAnswer == RATING_DIALOG_USER_ANSWER_ENJOYING_YES) {
				contRating.setVisibility(View.GONE);
				getPrefManager().setRateUs(Constants.RATE_US_LATER);
			} else {
				this.ratingDialogUserAnswer = RATING_DIALOG_USER_ANSWER_ENJOYING_NO;
				bRatingNo.setText(R.string.t_no_thanks);
				bRatingYes.setText(R.string.t_yes_sure);
				tRating.setText(R.string.t_rating_give_feedback);
			}
		} else if(v.getId() == R.id.ButtonRatingYes) {
			if (this.ratingDialogUserAnswer == RATING_DIALOG_USER_ANSWER_ENJOYING_NO) {
				contRating.setVisibility(View.GONE);
				this.showFeedbackDialog();
				getPrefManager().setRateUs(Constants.RATE_US_YES);
			} else if (this.ratingDialogUserAnswer == RATING_DIALOG_USER_ANSWER_ENJOYING_YES) {
				contRating.setVisibility(View.GONE);
				AppStoreManager.openAppStore(this, getPackageName());
				getPrefManager().setRateUs(Constants.RATE_US_YES);
			} else {
				this.ratingDialogUserAnswer = RATING_DIALOG_USER_ANSWER_ENJOYING_YES;
				bRatingNo.setText(R.string.t_no_thanks);
				bRatingYes.setText(R.string.t_yes_sure);
				tRating.setText(R.string.t_rating_give_rating);
			}
		} else if(v.getId() == R.id.ButtonImrpoveGrade) {
			openCreateStudyPlanDialog();
		}

	}


	@Override
	public void onBackPressed() {
		// Back leaves through the same finishing path as the Close button.
		getRateUsDialog(null);
	}
	
	private String getFacebookMessageContent() {
		String timeStr = Helper.getTimeDurationAsString(test.getUserTest().getDuration(),"");
		String gradeStr = grade.getTextGrade();
		return String.format(getString(R.string.t_publish_fb_text),
                test.getName(),
                String.valueOf(test.getQuestionCount()),
				timeStr,
				gradeStr
        );
	}
	
	/**
	 * True only when the launch count is a multiple of 2 and above 3, the user has not answered
	 * yes or no before, and the grade value is at most 3. For example, counts 4, 6 and 8 qualify,
	 * 5 fails the modulo, and 2 fails the threshold. A stored RATE_US_LATER does not block later
	 * prompts.
	 */
	private boolean hasShowRatingDialog() {
		int rateUsAnswer = getPrefManager().getRateUs();
		int testsLaunchedCount = getPrefManager().getTestsLaunchedCount();

		if(testsLaunchedCount % SHOW_RATE_US_FREQUENCY == 0
			&& rateUsAnswer != Constants.RATE_US_YES
			&& rateUsAnswer != Constants.RATE_US_NO
			&& testsLaunchedCount > SHOW_RATE_DIALOG_IF_TESTS_LAUNCHED_CNT
			&& grade.getGradeValue() <=3) {
			return true;
		}
		
		return false;
	}


	/**
	 * Shows no dialog. With an intent it starts that activity with animation and then finishes
	 * this one; with null it only finishes with animation.
	 */
	private void getRateUsDialog(Intent intentAfterDissmis) {
		if(intentAfterDissmis != null) {
			startActivityWithAnim(intentAfterDissmis);
			finish();
		} else {
			finishWithAnim();
		}
	}

	/**
	 * Builds one request per answer stored for this user test; all requests share the app id, the
	 * current language and the test's category id and type. The list is posted even when it is
	 * empty, and the listener ignores the response, so a failed post changes nothing here.
	 */
	private void postResultsAggr() {
		//send summary results to server for statistics
		UserTestQuestionDAO uTQuestionDao = new UserTestQuestionDAO();
		List<UserTestQuestion> questions = uTQuestionDao.loadAll(test.getUserTest().getTestId());

		List<TestResultAggrRequest> reqData = new ArrayList<>();
		int appId = AppLib.APP_ID.value();
		String language = LangManager.getInstance().getCurrentLanguage();
		int qsCategoryId = test.getCategoryId();
		int qsCategoryIdType = test.getCategoryIdType();
		for(UserTestQuestion q : questions) {
			reqData.add(new TestResultAggrRequest(appId, q.getQuestionId(), language, q.getQuestionSetCode(), qsCategoryId, qsCategoryIdType, q.isCorrect()));
		}

		TestsRestClient testsClient = new TestsRestClient(this);
		testsClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
			@Override
			public void onResponse(boolean successOk, String exceptionMsg, Response response) {
				//do nothing
			}
		});
		testsClient.postTestResultAggr(reqData);
	}

	private void openCreateStudyPlanDialog() {
		Bundle bundle = new Bundle();
		// The question set codes are copied into an ArrayList so the bundle holds a Serializable
		// value; the dialog also gets the test name and grade value.
		bundle.putSerializable(Constants.BUNDLE_OBJ_QUESTION_SET, new ArrayList<>(test.getQuestionSetCodes()));
		bundle.putString(Constants.BUNDLE_TEST_NAME, test.getName());
		bundle.putInt(Constants.BUNDLE_GRADE, grade.getGradeValue());

		DialogCreateStudyPlan dialog = new DialogCreateStudyPlan();
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "tag_dialog_create_study_plan");

		// Buying premium from the dialog closes it and opens the up-sell screen.
		dialog.setOnUserActionListener(new DialogCreateStudyPlan.OnUserActionListener() {
			@Override
			public void onBuyPremiumClick() {
				dialog.dismiss();
				TestFinishedActivity.this.showUpSell("",false);
			}
		});
	}


	@Override
	public void onFragmentMessage(String tag, Object data) {
		// A plan-created message whose data is true hides the study-plan button, so the offer is
		// not made twice on this screen.
		if(tag.equals("tag_fragment_message_plan_created") && (Boolean)data) {
			bCreateStudyPlan.setVisibility(View.GONE);
		}
	}
}
