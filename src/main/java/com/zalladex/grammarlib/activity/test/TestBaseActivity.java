/*
 * Runs a multiple-choice test screen: onCreate resolves font sizes, builds the views and starts a
 * background ticker that refreshes the timer about every 100 ms. The views count as ready either
 * at once (plain text) or after the math WebView page finishes loading, and then startWhenReady is
 * called for subclasses to hook into. A subclass must supply the Test through setTest before any
 * question is loaded, because loadQuestion, the answer buttons and most helpers dereference it.
 * Each answer goes through answer(), which asks the Test to evaluate it, reveals the correct
 * answer, asks the subclass through answerHandler whether to continue, and after questionAnimDelay
 * either loads the next question or calls stop, which hands the Test to a results activity.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.DialogCalc;
import com.zalladex.grammarlib.activity.dialog.DialogExitTest;
import com.zalladex.grammarlib.activity.dialog.DialogLearn;
import com.zalladex.grammarlib.activity.dialog.DialogYesNo;
import com.zalladex.grammarlib.activity.placement.PlacementTestFinishedActivity;
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.lib.HTMLHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.SVGHelper;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;
import com.zalladex.grammarlib.lib.fabricview.FabricView;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.Test;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Concrete subclasses pick the animation delay and Next-button mode through the three-argument
 * onCreate and decide after every answer whether the test goes on.
 */
public abstract class TestBaseActivity extends BaseActivity implements View.OnClickListener {

  private static final int PEN_WIDTH = 8;  // FabricView line width


  /**
   * Character-count thresholds for shrinking text; each is compared with a strict greater-than, so
   * a question of exactly 50 characters still gets the big size.
   */
  private static final int TEXT_LENGTH_TO_DECREASE_FONT_SIZE_MATH = 30;
  private static final int TEXT_LENGTH_BIG_TO_DECREASE_FONT_SIZE = 200;
  private static final int TEXT_LENGTH_TO_DECREASE_FONT_SIZE = 50;
  private static final int TEXT_LENGTH_ANSWER_TO_DECREASE_FONT_SIZE = 35;
  private static final int TEXT_LENGTH_ANSWER_WITH_EXPL_TO_DECREASE_FONT_SIZE = 25;

  /**
   * Number of answer buttons in the layout, found by the ids Button1 to Button8; a question with
   * more options than this shows only its first eight.
   */
  private final int buttonCount = 8;
  /**
   * Shared by the answer buttons and onClick, so any two taps within 300 ms are collapsed into
   * one, even when they land on different views.
   */
  private long mLastClickTime = 0;

  protected RelativeLayout rlAnswerText;
  protected RelativeLayout rlErrorCountCont;
  protected RelativeLayout rlLivesContainer;
  protected TextView tvTimer;
  private TextView tvCorrectCount, tvErrorCount;
  private TextView tvQuestion;
  private TextView tvQuestionIntro;
  private TextView tvAnswer;
  private TextView tvExplanation;
  private Button[] buttons;
  private ImageView iYesNo;
  private ImageView iLearn;
  private ImageView iDifficulty;
  private ImageView iCalculator;
  private ImageView iNext;
  protected ProgressBar progressBar;
  /**
   * Used both as the fade-in duration of a new question and as the pause after an answer before
   * the test advances or stops.
   */
  private int questionAnimDelay = 0;

  /*Math View*/
  WebView vMathQuestion;
  WebView vMathAnswer;

  /*Fabric view*/
  RelativeLayout contFabricView;
  FabricView fabricView;

  protected BackgroundTask backgroundTask;
  /**
   * Loop flag for BackgroundTask; it is only set in onDestroy, and the worker thread keeps ticking
   * until then.
   */
  protected boolean finishedBackgroundTask = false;

  protected SoundPoolPlayer player;

  private Test test;

  /**
   * viewsLoaded turns true once the question area can be filled, right after buildView for plain
   * text or when the math page has loaded.
   */
  protected boolean viewsLoaded = false, testPrepared = false;

  Animation animNotesIn, animNotesOut;


  /**
   * Text of the option the user last picked; cleared on every question load and sent with a bug
   * report, so a report before answering carries null.
   */
  private String lastUserTestChoiceStr;

  /**
   * Set on answer and cleared in loadQuestion; while true, further taps on answer buttons are
   * ignored.
   */
  private boolean answered = false;

  private int fontSizeDefaultLarge, fontSizeDefaultSmall, fontSizeDefaultNormal, fontSizeDefaultBigPlus;
  private int fontSizeDefaultBig;
  private int fontSizeWebViewLarge, fontSizeWebViewSmall, fontSizeWebViewNormal;

  /**
   * When true the user moves on with the Next icon; when false the test moves on by itself after
   * questionAnimDelay.
   */
  private boolean isNextButton = false;
  protected boolean isLastAnswerCorrect = false;

  // HTML file name to be loaded
  private String htmlFile = AppLib.getEnumScreenSize().getHTMLFile();

  /*
   * Called when the activity is first created
   */
  protected void onCreate(Bundle savedInstanceState, int delay, boolean isNextButton) {
    // delay is the fade and post-answer pause in milliseconds; isNextButton selects manual or
    // automatic advancing.
    super.onCreate(savedInstanceState);

    super.init();

    this.isNextButton = isNextButton;

    questionAnimDelay = delay;

    setContentView(R.layout.activity_test);

    getMyActionBar().setDisplayHomeAsUpEnabled(true);

    // The font sizes must be filled in before buildView, because buildForMath reads
    // fontSizeWebViewLarge while configuring the WebViews.
    fontSizeDefaultLarge = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_large));
    fontSizeDefaultSmall = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_small));
    fontSizeDefaultNormal = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_normal));
    fontSizeDefaultBigPlus = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_bigplus));
    fontSizeDefaultBig = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_big));

    fontSizeWebViewLarge = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_webview_large));
    fontSizeWebViewSmall = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_webview_small));
    fontSizeWebViewNormal = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_webview_normal));

    buildView();
    player = SoundPoolPlayer.getInstance();

    animNotesIn = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
    animNotesOut = AnimationUtils.loadAnimation(this, R.anim.bottom_down);

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // The ticker starts last; before a test is set, its callback does nothing because
    // callbackGUIUpdate checks for null.
    backgroundTask = new BackgroundTask();
    backgroundTask.execute();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home asks for confirmation through the quit dialog instead of leaving at once; the support
    // entry starts its activity and then falls through to the superclass.
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      return true;
    } else if (id == R.id.action_support_us) {
      Intent myIntent = new Intent(this, SupportUsActivity.class);
      startActivity(myIntent);
    } else if (id == android.R.id.home) {
      onBackPressed(getString(R.string.dialog_quit_test_txt));
      return true;
    }


    return super.onOptionsItemSelected(item);
  }


  /**
   * cancel(true) interrupts the worker's sleep; the InterruptedException is caught, and the loop
   * ends on its next check because the flag is set here.
   */
  public void onDestroy() {
    super.onDestroy();
    backgroundTask.cancel(true);
    finishedBackgroundTask = true;
  }

  protected void buildView() {
    RelativeLayout contQuestion = findViewById(R.id.ContQuestion);
    RelativeLayout contAnswer = findViewById(R.id.ContAnswer);

    // In math mode the question and answer containers split the height 60/40 by weight.
    if (AppLib.isMathView()) {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.6f);
      layoutParams.setMargins(5, 5, 5, 5);
      contQuestion.setLayoutParams(layoutParams);

      LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.4f);
      layoutParams2.setMargins(5, 5, 5, 5);
      contAnswer.setLayoutParams(layoutParams2);
    }

    rlErrorCountCont = findViewById(R.id.ErrorCountContainer);
    rlLivesContainer = findViewById(R.id.LivesContainer);

    rlAnswerText = findViewById(R.id.ContAnswerText);

    tvTimer = findViewById(R.id.TextViewRoundDuration);
    tvTimer.setTypeface(AppLib.typefaceLite);
    tvErrorCount = findViewById(R.id.TextViewErrorCountVal);
    tvErrorCount.setTypeface(AppLib.typefaceLite);
    tvCorrectCount = findViewById(R.id.TextViewCorrectCountVal);
    tvCorrectCount.setTypeface(AppLib.typefaceLite);

    tvQuestion = findViewById(R.id.TextViewQuestion);
    tvQuestion.setTypeface(AppLib.typefaceLite);
    tvAnswer = findViewById(R.id.TextViewAnswer);
    tvAnswer.setTypeface(AppLib.typefaceLite);

    tvExplanation = findViewById(R.id.TextViewExplanation);
    tvExplanation.setTypeface(AppLib.typefaceLiteItalic);

    tvQuestionIntro = findViewById(R.id.TextViewQuestionIntro);
    tvQuestionIntro.setTypeface(AppLib.typefaceLiteItalic);

    TextView tvAnswerLabel = findViewById(R.id.TextViewAnswerLabel);
    tvAnswerLabel.setTypeface(AppLib.typefaceLite);
    TextView tvQuestionLabel = findViewById(R.id.TextViewQuestionLabel);
    tvQuestionLabel.setTypeface(AppLib.typefaceLite);

    TextView tvNotes = findViewById(R.id.TextViewNotes);
    tvNotes.setTypeface(AppLib.typefaceNormal);

    iDifficulty = findViewById(R.id.ImgDifficulty);

    ImageView iBug = findViewById(R.id.ImageBug);
    iBug.setOnClickListener(this);

    iCalculator = findViewById(R.id.ImageCalculator);
    iCalculator.setOnClickListener(this);

    iLearn = findViewById(R.id.ImageLearn);
    iLearn.setOnClickListener(this);

    // The pen, rubber and close icons only get click handling when the pen feature is enabled.
    if (!AppLib.HIDE_TEST_PEN) {
      ImageView iPen = findViewById(R.id.ImagePen);
      iPen.setVisibility(View.VISIBLE);
      iPen.setOnClickListener(this);

      ImageView iFabricClose = findViewById(R.id.ImageFabricClose);
      iFabricClose.setOnClickListener(this);
      ImageView iRubber = findViewById(R.id.ImageRubber);
      iRubber.setOnClickListener(this);
    }

    progressBar = findViewById(R.id.ProgressBar);

    iNext = findViewById(R.id.ImgNext);
    iNext.setOnClickListener(this);

    int btnID;
    buttons = new Button[buttonCount];
    // Every button starts hidden; loadQuestionSetButtons shows as many as the current question has
    // options.
    for (int rb = 0; rb < buttonCount; rb++) {
      btnID = getButtonResourceId(rb);
      buttons[rb] = findViewById(btnID);
      buttons[rb].setVisibility(View.GONE);
      buttons[rb].setTypeface(AppLib.typefaceBold);

      buttons[rb].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Same 300 ms debounce as onClick, sharing its timestamp.
          if ((SystemClock.elapsedRealtime() - mLastClickTime) < 300) {
            return;
          }
          mLastClickTime = SystemClock.elapsedRealtime();

          // The tag holds the 1-based option index set in loadQuestionSetButtons; hidden buttons
          // carry tag 0 and are skipped by the visibility check.
          if (!answered && v.getVisibility() == View.VISIBLE) {
            int answerIndex = (int) v.getTag();
            answer(answerIndex, (Button) v);
          }
        }
      });
    }

    iYesNo = findViewById(R.id.ImageViewYesNo);

    // In math mode readiness waits for the page load in buildForMath; otherwise startWhenReady
    // runs right away.
    if (AppLib.isMathView()) {
      buildForMath();
    } else {
      viewsLoaded = true;
      startWhenReady();
    }

    contFabricView = findViewById(R.id.ContFabricView);
    fabricView = findViewById(R.id.FabricView);

    // A zero color makes the drawing surface transparent, so the question stays visible beneath
    // the user's notes.
    fabricView.setBackgroundColor(0);
    fabricView.setSize(PEN_WIDTH);

  }

  /**
   * Hides the plain-text views and prepares both WebViews with JavaScript enabled and no cache.
   * Only the question WebView's page load marks the views ready; the answer WebView loads
   * independently, and both take the large default font until setViewMathQuestion adjusts it.
   */
  private void buildForMath() {
    tvQuestion.setVisibility(View.GONE);
    rlAnswerText.setVisibility(View.GONE);

    vMathQuestion = findViewById(R.id.WebViewQuestion);
    vMathQuestion.setVisibility(View.VISIBLE);
    // Posted so the load runs after the view is attached; the client is set in the same runnable,
    // before the page can finish, so onPageFinished is not missed.
    vMathQuestion.post(new Runnable() {
      public void run() {

        vMathQuestion.loadUrl("file:///android_asset/" + htmlFile);

        vMathQuestion.setWebViewClient(new WebViewClient() {
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            viewsLoaded = true;
            startWhenReady();
          }
        });

      }
    });

    WebSettings webSettings = vMathQuestion.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setDefaultFontSize(fontSizeWebViewLarge);

    vMathAnswer = findViewById(R.id.WebViewAnswer);
    vMathAnswer.setVisibility(View.VISIBLE);
    webSettings = vMathAnswer.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setDefaultFontSize(fontSizeWebViewLarge);

    vMathAnswer.loadUrl("file:///android_asset/" + htmlFile);
  }


  @Override
  public void onClick(View v) {
    if ((SystemClock.elapsedRealtime() - mLastClickTime) < 300) {
      return;
    }
    mLastClickTime = SystemClock.elapsedRealtime();

    // Next reloads via loadQuestion(true), which stops the test when no question is left.
    if (v.getId() == R.id.ImgNext) {
      loadQuestion(true);
    } else if (v.getId() == R.id.ImageBug) {
      reportBug();
    } else if (v.getId() == R.id.ImagePen) {
      contFabricView.setVisibility(View.VISIBLE);
      contFabricView.startAnimation(animNotesIn);
    } else if (v.getId() == R.id.ImageRubber) {
      fabricView.cleanPage();
    } else if (v.getId() == R.id.ImageFabricClose) {
      contFabricView.setVisibility(View.GONE);
      contFabricView.startAnimation(animNotesOut);
    } else if (v.getId() == R.id.ImageLearn) {
      showDialogLearn();
    } else if(v.getId() == R.id.ImageCalculator)
    {
      showCalculator();
    }
  }

  /**
   * The font size is chosen from the length of the current question's text, whatever string is
   * passed in; for example 120 characters lies between 50 and 200 and gives the normal size.
   */
  private void setViewQuestion(final String questionTxt) {

    String textQ = test.getCurrentQuestion().getQuestion(true);
    int textLengthQ = textQ.length();

    if (textLengthQ > TEXT_LENGTH_BIG_TO_DECREASE_FONT_SIZE) {
      tvQuestion.setTextSize(fontSizeDefaultSmall);
    } else if (textLengthQ > TEXT_LENGTH_TO_DECREASE_FONT_SIZE) {
      tvQuestion.setTextSize(fontSizeDefaultNormal);
    } else {
      tvQuestion.setTextSize(fontSizeDefaultBig);
    }

    tvQuestion.setText(Helper.fromHtml(localizeNumbers(questionTxt)));

  }

  /**
   * Picks the WebView default font from textLength: over 200 characters without an attachment
   * gives normal (e.g. 250), over 50 with an attachment gives small (e.g. 60), and every other
   * case gives large. The text is injected into the page element with id content, and jQMath
   * questions are re-rendered afterwards.
   */
  private void setViewMathQuestion(WebView wv, final String questionTxt, final int textLength, boolean isQuestion) {

    boolean isAttachment = test.getCurrentQuestion().isAttachment();
    boolean hasQuestionIntro = !test.getCurrentQuestion().getIntro().trim().equals("");

    if (textLength > TEXT_LENGTH_BIG_TO_DECREASE_FONT_SIZE && !isAttachment) {
      wv.getSettings().setDefaultFontSize(fontSizeWebViewNormal);
    } else if (textLength > TEXT_LENGTH_TO_DECREASE_FONT_SIZE && isAttachment) {
      wv.getSettings().setDefaultFontSize(fontSizeWebViewSmall);
    } else if (textLength <= TEXT_LENGTH_TO_DECREASE_FONT_SIZE_MATH && (!hasQuestionIntro || !isQuestion)) {
      wv.getSettings().setDefaultFontSize(fontSizeWebViewLarge);
    } else {
      wv.getSettings().setDefaultFontSize(fontSizeWebViewLarge);
    }

    HTMLHelper.jsReplace(wv, "content", "<center>" + questionTxt + "</center>");

    if (test.getCurrentQuestion().isJQMathQuestion()) {
      HTMLHelper.jsJQMathReload(wv);
    }
  }

  /**
   * With goToNext false the current question is shown again without advancing; with true, a false
   * result from loadNextQuestion ends the test through stop.
   */
  protected void loadQuestion(boolean goToNext) {

    if (goToNext) {
      if (!test.loadNextQuestion()) {
        stop();
        return;
      }
    }

    // Resetting these re-enables the answer buttons and drops the previous choice from bug
    // reports.
    answered = false;
    lastUserTestChoiceStr = null;

    if (isNextButton) {
      iNext.setVisibility(View.GONE);
    }

    if (!AppLib.HIDE_TEST_PEN) {
      if (contFabricView != null && contFabricView.getVisibility() == View.VISIBLE) {
        fabricView.cleanPage();
      }
    }

    // The set descriptor can be null. The learn and calculator icons check for that.
    QuestionSet currQuestionSet = ContentLoader.getQuestionSetDescriptorFromCode(test.getCurrentQuestion().getQuestionSetCode());

    if (AppLib.SHOW_QUESTIONSET_LEARN_TEXT) {
      if (currQuestionSet != null && currQuestionSet.hasLearn()) {
        iLearn.setVisibility(View.VISIBLE);
      } else {
        iLearn.setVisibility(View.GONE);
      }
    }

    // The calculator is hidden only when the global flag is on and a known set forbids it; a null
    // set keeps it visible.
    if(AppLib.HIDE_CALCULATOR && currQuestionSet != null && !currQuestionSet.allowCalculator())
    {
      iCalculator.setVisibility(View.GONE);
    }
    else
    {
      iCalculator.setVisibility(View.VISIBLE);
    }

    // Fades the question in from fully transparent over questionAnimDelay milliseconds.
    AlphaAnimation animation1 = new AlphaAnimation(0, 1);
    animation1.setDuration(questionAnimDelay);

    if (AppLib.isMathView()) {
      loadQuestionMath(animation1);
    } else {
      loadQuestionPlain(animation1);
    }

    String questionIntro = test.getCurrentQuestion().getIntro().trim();
    if (questionIntro.equals("")) {
      tvQuestionIntro.setVisibility(View.GONE);
    } else {
      tvQuestionIntro.setText(Helper.fromHtml(localizeNumbers(questionIntro)));
      tvQuestionIntro.setVisibility(View.VISIBLE);
    }

    tvExplanation.setVisibility(View.GONE);
    iYesNo.setVisibility(View.INVISIBLE);

    tvErrorCount.setText(String.valueOf(test.getUserTest().getErrorCount()));
    tvCorrectCount.setText(String.valueOf(test.getUserTest().getCorrectCount()));

    // The step is measured against the maximum set in setTest from the question count.
    progressBar.setProgress(test.getStep());

    loadQuestionSetButtons();

    // Levels 1 to 3 map to the three meter images; any other positive value shows the icon with
    // whatever image it last had.
    if (test.getCurrentQuestion().getDifficulty() > 0) {
      iDifficulty.setVisibility(View.VISIBLE);
      switch (test.getCurrentQuestion().getDifficulty()) {
        case 1:
          iDifficulty.setImageResource(R.drawable.speedmeter_low);
          break;
        case 2:
          iDifficulty.setImageResource(R.drawable.speedmeter_med);
          break;
        case 3:
          iDifficulty.setImageResource(R.drawable.speedmeter_hi);
          break;
      }
    } else {
      iDifficulty.setVisibility(View.GONE);
    }

    test.setQuestionLoaded();

  }

  private void loadQuestionPlain(Animation animation) {
    setViewQuestion(test.getCurrentQuestion().getQuestion(true));
    tvQuestion.startAnimation(animation);
    tvAnswer.setVisibility(View.INVISIBLE);
  }

  /**
   * Builds the question HTML, plus an attachment wrapped in an svg div when the question has one.
   * In dark mode the attachment is recolored by SVGHelper.darkenize unless suppression is on, in
   * which case the svg-light class is used instead.
   */
  private void loadQuestionMath(Animation animation) {
    String questionTxt = test.getCurrentQuestion().getQuestionHTMLWrapped(true);

    questionTxt = localizeNumbers(questionTxt);
    String attachment = "";
    if (test.getCurrentQuestion().isAttachment()) {
      attachment = test.getCurrentQuestion().getAttachment();
      String svgBlock;
      if (AppLib.isDarkMode() && AppLib.SURPRESS_ATTACHMENT_DARKENIZATION)
        svgBlock = "<div class='svg-light'>";
      else if(AppLib.isDarkMode())
        svgBlock = "<div class='svg'>";
      else
        svgBlock = "<div class='svg'>";
      if(AppLib.isDarkMode() && !AppLib.SURPRESS_ATTACHMENT_DARKENIZATION)
      {
        attachment = svgBlock + SVGHelper.resizeSVG4Test(attachment) + "</div>";
        attachment = SVGHelper.darkenize(attachment);
      }
      else
      {
        attachment = svgBlock + SVGHelper.resizeSVG4Test(attachment) + "</div>";
      }

    }

    // Short non-attachment text is centered by an extra div; texts of four characters or fewer are
    // left as they are.
    if (questionTxt != null && questionTxt.length() > 4 && !test.getCurrentQuestion().isAttachment()) {
      questionTxt = "<div class='center-inner'>" + questionTxt + "</div>";
    }

    // The length passed covers the question text only, after any wrapping div, not the attachment,
    // so large SVG markup does not shrink the font.
    setViewMathQuestion(vMathQuestion, questionTxt + attachment, questionTxt.length(), true);
    vMathQuestion.startAnimation(animation);
    vMathAnswer.setVisibility(View.INVISIBLE);
    // Clears the answer page left from the previous question.
    HTMLHelper.jsReplace(vMathAnswer, "content", "&nbsp;");
  }

  /**
   * Sizes all buttons from the total option length: four options of four characters each (16
   * characters) get the medium size, while a fifth option or a 17th character switches every
   * button to the small size.
   */
  private void loadQuestionSetButtons() {
    List<String> options = test.getCurrentQuestion().getOptions();

    int charCounter = 0;
    for (int i = 0; i < options.size(); i++) {
      charCounter += options.get(i).length();
    }

    int fontSize;

    if (charCounter <= 16 && options.size() < 5) {
      fontSize = Helper.pxToDp((int) getResources().getDimension(R.dimen.button_text_size_med));
    } else {
      fontSize = Helper.pxToDp((int) getResources().getDimension(R.dimen.button_text_size_small));
    }

    for (int rb = 0; rb < buttonCount; rb++) {
      if (options.size() > rb) {
        String optionTxt = localizeNumbers(Test.getAnswerText(options.get(rb)));
        buttons[rb].setText(Helper.fromHtml(optionTxt));
        buttons[rb].setVisibility(View.VISIBLE);
        buttons[rb].setTextSize(fontSize);
        // Tags are 1-based, matching what evalAnswer receives; answer() subtracts one when asking
        // for the option text.
        buttons[rb].setTag(rb + 1);

      } else {
        buttons[rb].setVisibility(View.GONE);
        buttons[rb].setTag(0);
      }
    }

    // Removes the green or red tint left by changeBtnColor on the previous answer.
    for (int i = 0; i < buttonCount; i++) {
      buttons[i].getBackground().clearColorFilter();
    }

  }


  /**
   * Returns true to keep the test running; false makes answer() call stop after the delay.
   */
  protected abstract boolean answerHandler(boolean correct);

  /**
   * Runs once per question because the click handler checks answered, and the flag is set before
   * anything else.
   */
  private void answer(int answerIndex, Button v) {
    answered = true;
    isLastAnswerCorrect = false;

    EnumSound sound;
    if (test.evalAnswer(answerIndex)) {
      isLastAnswerCorrect = true;

      sound = EnumSound.CORRECT;
      iYesNo.setImageResource(R.drawable.yes);
      changeBtnColor(v, R.color.button2_selected_color_correct);
    } else {
      sound = EnumSound.WRONG;
      iYesNo.setImageResource(R.drawable.no);
      changeBtnColor(v, R.color.button2_selected_color_wrong);
    }
    // answerIndex is 1-based, so it is shifted to the 0-based option list.
    lastUserTestChoiceStr = test.getAnswerOption(answerIndex - 1);

    if (getPrefManager().isAppSoundsEnabled()) {
      player.playSound(sound, false);
    }

    final String explanation = test.getCurrentQuestion().getExplanation();

    if (AppLib.isMathView()) {
      answerMath(explanation, isLastAnswerCorrect);
    } else {
      answerPlain(explanation, isLastAnswerCorrect);
    }

    if (isNextButton) {
      iNext.setVisibility(View.VISIBLE);
    }

    // The subclass is asked only after the answer is shown, so its decision can use the updated
    // counts in the Test.
    final boolean isExitNow = !answerHandler(isLastAnswerCorrect);

    // The delay leaves the result visible for questionAnimDelay ms; with the Next button on,
    // nothing happens here unless the subclass ended the test.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        // The user may have quit the test in the meantime.
        if (isFinishing()) return;
        if (isExitNow) {
          stop();
        } else {
          if (!isNextButton) {
            loadQuestion(true);
          }
        }
      }
    }, questionAnimDelay);

    // The counters are refreshed after evalAnswer has updated them.
    iYesNo.setVisibility(View.VISIBLE);
    tvErrorCount.setText(String.valueOf(test.getUserTest().getErrorCount()));
    tvCorrectCount.setText(String.valueOf(test.getUserTest().getCorrectCount()));
  }

  /**
   * Fills the answer WebView with the correct answer, followed by the explanation in small italics
   * when there is one, or centered on its own when there is none. The question WebView's question
   * element is then replaced by the answer sentence for the given correctness.
   */
  private void answerMath(String explanation, boolean correct) {
    String answerTxt = test.getCurrentQuestion().getCorrectAnswer();
    answerTxt = localizeNumbers(answerTxt);

    if (explanation != null && !explanation.equals("")) {
      answerTxt = answerTxt + "<div class=\"font-small-italic\">" + localizeNumbers(explanation) + "</div>";
    } else {
      answerTxt = "<div class='center-inner'><div>" + answerTxt + "</div></div>";
    }

    vMathAnswer.setVisibility(View.VISIBLE);
    HTMLHelper.jsReplace(vMathAnswer, "content", "<center>" + answerTxt + "</center>");

    // The explanation is checked on its own, since it may contain jQMath markup even when the
    // question does not.
    if (Question.isJQMathQuestion(explanation)) {
      HTMLHelper.jsJQMathReload(vMathAnswer);
    }

    String sentenceTxt = test.getCurrentQuestion().getCorrectAnswerSentence(correct);
    sentenceTxt = localizeNumbers(sentenceTxt);
    HTMLHelper.jsReplace(vMathQuestion, "question", sentenceTxt);

    if (test.getCurrentQuestion().isJQMathQuestion()) {
      HTMLHelper.jsJQMathReload(vMathQuestion);
    }

  }

  /**
   * Shows the correct answer and swaps the question text for the answer sentence. The answer font
   * drops to normal above 25 characters when an explanation is shown and above 35 otherwise, so a
   * 30-character answer is normal with an explanation and big without one.
   */
  private void answerPlain(String explanation, boolean correct) {
    String answerWhole = test.getCurrentQuestion().getCorrectAnswer();
    tvAnswer.setVisibility(View.VISIBLE);

    tvAnswer.setText(Helper.fromHtml(localizeNumbers(answerWhole)));

    String sentenceTxt = test.getCurrentQuestion().getCorrectAnswerSentence(correct);
    setViewQuestion(sentenceTxt);

    if (explanation != null && !explanation.equals("")) {
      tvExplanation.setVisibility(View.VISIBLE);
      tvExplanation.setText(Helper.fromHtml(localizeNumbers(explanation)));

      if (answerWhole.length() > TEXT_LENGTH_ANSWER_WITH_EXPL_TO_DECREASE_FONT_SIZE) {
        tvAnswer.setTextSize(fontSizeDefaultNormal);
      } else {
        tvAnswer.setTextSize(fontSizeDefaultBig);
      }
    } else {
      if (answerWhole.length() > TEXT_LENGTH_ANSWER_TO_DECREASE_FONT_SIZE) {
        tvAnswer.setTextSize(fontSizeDefaultNormal);
      } else {
        tvAnswer.setTextSize(fontSizeDefaultBig);
      }
    }
  }

  /**
   * Called exactly when viewsLoaded becomes true, from buildView or from the math page load.
   */
  protected void startWhenReady() {
    // should be overridden if something has to start once the views are ready
  }

  /**
   * Ends the test, fills the progress bar with the final step, and opens the placement or regular
   * results screen with the Test passed as an extra. finish() removes this screen from the back
   * stack.
   */
  protected void stop() {
    test.stop(true);
    progressBar.setProgress(test.getStep());

    tvQuestion.setText("");
    Intent in;
    if (test.getTestType() == EnumTestType.PLACEMENT) {
      in = new Intent(this, PlacementTestFinishedActivity.class);
    } else {
      in = new Intent(this, TestFinishedActivity.class);
    }

    in.putExtra(Constants.BUNDLE_OBJ_TEST, test);
    startActivity(in);
    finish();
  }

  /**
   * Runs on the UI thread through onProgressUpdate and shows the elapsed time only while the test
   * is running.
   */
  public void callbackGUIUpdate() {
    if (test != null && test.isRunning()) {
      this.tvTimer.setText(
          Helper.getTimeDurationAsString(test.getUserTest().getCurrentDurationMS(), ""));
    }
  }

  /**
   * If the drawing overlay is open, back only closes it; otherwise it asks whether to quit.
   */
  @Override
  public void onBackPressed() {
    // close fabric if it's showing
    if (!AppLib.HIDE_TEST_PEN)
      if (contFabricView != null && contFabricView.getVisibility() == View.VISIBLE) {
        contFabricView.setVisibility(View.GONE);
        return;
      }

    String dialogMessage = getString(R.string.dialog_quit_test_txt);
    onBackPressed(dialogMessage);
  }

  public void onBackPressed(String dialogMessage) {
    final DialogExitTest dialog = new DialogExitTest();

    dialog.setOnButtonClickListener(new DialogYesNo.OnButtonClickListener() {
      @Override
      public void OnButtonClick(boolean isPositive) {
        if (isPositive) {
          dialog.dismiss();
          finishWithAnim();
          // The temporary unlock is cleared whenever the user confirms leaving a test.
          AppLib.isTemporarilyUnlocked = false;
        } else {
          dialog.dismiss();
        }
      }
    });

    dialog.show(getSupportFragmentManager(), "tag_dialog_exit");
  }

  protected Test getTest() {
    return test;
  }

  /**
   * Must be called after onCreate has built the views, because it sets the progress bar maximum.
   */
  protected void setTest(Test test) {
    this.test = test;
    progressBar.setMax(test.getQuestionCount());
  }

  /**
   * Ticker whose worker thread only sleeps and publishes progress; all view updates happen in
   * onProgressUpdate on the UI thread.
   */
  protected class BackgroundTask extends AsyncTask<String, Void, String> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {

      while (!finishedBackgroundTask) {
        try {
          Thread.sleep(100);
          this.publishProgress();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      return "";
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
      // Update GUI (please don't call GUI functions from other thread)
      callbackGUIUpdate();
    }

    @Override
    protected void onPostExecute(String result) {
    }
  }

  /**
   * SRC_ATOP tints the button's own background drawable, keeping its shape while replacing its
   * colour.
   */
  private void changeBtnColor(Button button, int color) {
    Drawable d = button.getBackground();
    d.setColorFilter(Helper.getColor(getBaseContext(), color), PorterDuff.Mode.SRC_ATOP);
    Helper.setBackground(d, button);
  }

  /**
   * Maps index 0 to the id named Button1, index 7 to Button8.
   */
  private int getButtonResourceId(int index) {
    return getResources().getIdentifier("Button" + String.valueOf(index + 1), "id", getPackageName());
  }

  /**
   * A null test or a null current question raises a NullPointerException that is caught here; it
   * is recorded to Crashlytics with the set codes and no dialog is shown. The previous question id
   * stays 0 when there is none.
   */
  private void reportBug() {
    int questionId = 0;
    int prevQuestionId = 0;

    try {
      questionId = test.getCurrentQuestion().getId();
    } catch (NullPointerException e) {

      String codesString = "";
      if (test != null && test.getQuestionSetCodes() != null)
        codesString = StringUtils.join(test.getQuestionSetCodes(), " ");

      FirebaseCrashlytics.getInstance()
          .recordException(new Exception("Error while opening Report bug dialog, Test.getCurrentQuestion is null, codes:" + codesString
              + ", test is null:" + ((this.test == null) ? "null" : "not null")));
      return;
    }

    if (test != null && test.getPrevQuestion() != null) {
      prevQuestionId = test.getPrevQuestion().getId();
    }

    showReportBugDialog(questionId, prevQuestionId, lastUserTestChoiceStr);
  }

  private String localizeNumbers(String str) {
    // Returns the text unchanged when localization is off globally or disabled for the current
    // question, so a current question must exist.
    if (!AppLib.LOCALIZE_NUMBERS || test.getCurrentQuestion().isDisableNumLoc()) {
      return str;
    }

    return LangManager.textFormat(str);
  }

  private void showDialogLearn() {
    // Nothing is shown when the set has no learn entry or its HTML is null.
    QuestionSetLearn learn = ContentLoader.getLearnByCode(test.getCurrentQuestion().getQuestionSetCode());

    if (learn != null && learn.getLearnHTML() != null) {
      Bundle args = new Bundle();
      args.putSerializable(Constants.BUNDLE_DIALOG_MESSAGE, learn.getLearnHTML());

      DialogLearn dialogLearn = new DialogLearn();
      dialogLearn.setArguments(args);
      dialogLearn.show(getSupportFragmentManager(), "tag_dialog_learn");
    }
  }

  private void showCalculator() {
    DialogCalc dialogCalc = new DialogCalc();
    dialogCalc.show(getSupportFragmentManager(), "tag_dialog_calc");
  }

}
