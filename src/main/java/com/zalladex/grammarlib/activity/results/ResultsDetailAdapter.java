/*
 * Renders each answered question of a finished test as a list row with the question, an optional
 * intro and explanation, the correct and the given answer, the time taken and a right or wrong
 * icon. getView inflates a row once, keeps its views in a ViewHolder stored as the view's tag, and
 * rebinds that holder when the row is recycled. In math view the question and explanation go into
 * a WebView instead of TextViews. The page is loaded from an asset, and setHTMLContent injects the
 * strings last stored in the holder once loading finishes. buildHtmlPage instead fills a cached
 * copy of the same asset page and loads it as data.
 */
package com.zalladex.grammarlib.activity.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.HTMLHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.SVGHelper;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.UserTestQuestion;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ResultsDetailAdapter extends ArrayAdapter<UserTestQuestion> {

	/**
	 * Asset page chosen by screen size, used both as the WebView URL in getView and as the source
	 * of the cached page in buildHtmlPage.
	 */
	private String htmlFile = AppLib.getEnumScreenSize().getHTMLFile();
	/**
	 * The text_small dimension, converted from pixels with Helper.pxToDp, becomes the WebView
	 * default font size.
	 */
	private int fontSizeDefaultSmall = Helper.pxToDp((int) AppLib.getContext().getResources().getDimension(R.dimen.text_small));

	Context context;
	int resource;
	String response;
	/**
	 * Static, so one copy of the page text is shared by every adapter instance; it is read lazily
	 * on the first buildHtmlPage call.
	 */
	private static String mathpage = null;

	public ResultsDetailAdapter(Context context, int resource, List<UserTestQuestion> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserTestQuestion uq = getItem(position);//item of the selected position

		Boolean localize;
		// Only when both the global flag and the question's own flag are true do the five strings
		// below pass through LangManager.textFormat.
		if (AppLib.LOCALIZE_NUMBERS == true && uq.isNumLocalizationEnabled() == true)
			localize = true;
		else
			localize = false;

		// get fields here to avoid recalculation
		final String question = localize ? LangManager.textFormat(uq.getQuestion()) : uq.getQuestion();
		final String descr = localize ? LangManager.textFormat(uq.getExplanation()) : uq.getExplanation();
		final String intro = localize ? LangManager.textFormat(uq.getQuestionIntro()) : uq.getQuestionIntro();
		final String correct = localize ? LangManager.textFormat(uq.getCorrectAnswer()) : uq.getCorrectAnswer();
		final String answer = localize ? LangManager.textFormat(uq.getAnswer()) : uq.getAnswer();

		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(resource, null);

			holder = new ViewHolder();
			holder.name = convertView.findViewById(R.id.TextViewQuestion);
			holder.name.setTypeface(AppLib.typefaceLite);
			holder.answer = convertView.findViewById(R.id.TextViewAnswer);

			holder.intro = convertView.findViewById(R.id.TextViewQuestionIntro);
			holder.intro.setTypeface(AppLib.typefaceLiteItalic);

			holder.explanation = convertView.findViewById(R.id.TextViewExplanation);
			holder.explanation.setTypeface(AppLib.typefaceLiteItalic);

			holder.duration = convertView.findViewById(R.id.TextViewDuration);
			holder.duration.setTypeface(AppLib.typefaceLite);

			holder.correct = convertView.findViewById(R.id.TextViewCorrect);
			holder.correct.setTypeface(AppLib.typefaceLite);

			holder.iGrade = convertView.findViewById(R.id.ImageViewAnswer);

			// In math view the question TextView is hidden and the WebView shown; the answer text
			// switches to a serif face.
			if (AppLib.isMathView() == true) {

				holder.answer.setTypeface(Typeface.SERIF);
				holder.name.setVisibility(View.GONE);
				holder.vMathQuestion = convertView.findViewById(R.id.WebViewQuestion);
				holder.vMathQuestion.setVisibility(View.VISIBLE);

				//open page from html file and replace content
				holder.vMathQuestion.post(new Runnable() {
					@Override
					public void run() {
						// This runs after getView has returned, so holder.question and
						// holder.descr already hold this row's strings when the page finishes.
						holder.vMathQuestion.loadUrl("file:///android_asset/" + htmlFile);

						holder.vMathQuestion.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								// Reads the holder rather than the captured locals, so a row
								// recycled before loading ends shows its newest item.
								setHTMLContent(holder.vMathQuestion, holder.question, holder.descr);
							}
						});
					}
				});

				// Settings are applied synchronously, before the posted load runs.
				WebSettings webSettings = holder.vMathQuestion.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDefaultFontSize(fontSizeDefaultSmall);
			} else {
				holder.answer.setTypeface(AppLib.typefaceLite);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled math row whose page has loaded has its content replaced directly; one still
			// loading gets the row's current strings from the holder when the page finishes.
			if (AppLib.isMathView() == true)
				setHTMLContent(holder.vMathQuestion, question, descr);
		}
		// Stored for the page-finished callback, which may fire after later binds.
		holder.question = question;
		holder.descr = descr;

		if (AppLib.isMathView() == false) {
			holder.name.setText(Helper.fromHtml(question));
			// The explanation is shown when non-empty and hidden otherwise, also on a recycled row.
			if (descr != null && descr.isEmpty() == false) {
				holder.explanation.setVisibility(View.VISIBLE);
				holder.explanation.setText(Helper.fromHtml(descr));
			} else {
				holder.explanation.setText("");
				holder.explanation.setVisibility(View.GONE);
			}
		}
		holder.correct.setText(Helper.fromHtml(correct));
		holder.answer.setText(Helper.fromHtml(answer));

		holder.duration.setText(Helper.getTimeDurationAsString(uq.getDuration(), "MS"));

		// The right or wrong icon follows only uq.isCorrect(), not a comparison of the two answer
		// strings.
		final int iGradeId = uq.isCorrect() ? R.drawable.yes : R.drawable.no;
		holder.iGrade.setImageResource(iGradeId);

		// A null or empty intro hides the view; its old text is left in place but not visible.
		if (intro != null && intro.isEmpty() == false) {
			holder.intro.setVisibility(View.VISIBLE);
			holder.intro.setText(Helper.fromHtml(intro));
		} else
			holder.intro.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * question must be non-null because it is lowercased. The explanation is appended only when
	 * non-null and non-empty. The result, wrapped in center, replaces the page element with id
	 * content through JavaScript.
	 */
	private void setHTMLContent(WebView wv, String question, String explanation) {

		if (question.toLowerCase().contains(Constants.SVG_PREFIX) == true) {
			question = SVGHelper.resizeSVG4Resuts(question);

			if (AppLib.isDarkMode()) {
				if (AppLib.SURPRESS_ATTACHMENT_DARKENIZATION) {
					// replaceOnce touches only the first svg. For example, "<svg a>x</svg>"
					// becomes "<div class='svg-light'><svg a>x</svg></div>", and any further svg
					// elements stay unwrapped.
					question = StringUtils.replaceOnce(question, "<svg", "<div class='svg-light'><svg");
					question = StringUtils.replaceOnce(question, "</svg>", "</svg></div>");
				} else {
					question = SVGHelper.darkenize(question);
				}
			}
		}

		if (explanation != null && explanation.equals("") == false)
			question += "<div class=\"font-small-italic\">" + explanation + "</div>";

		HTMLHelper.jsReplace(wv, "content", "<center>" + question + "</center>");

		// The check runs on the combined string, so math in the explanation also triggers the
		// jqMath reload.
		if (Question.isJQMathQuestion(question))
			HTMLHelper.jsJQMathReload(wv);
	}

	static class ViewHolder {
		TextView name;
		TextView intro;
		TextView answer;
		TextView explanation;
		TextView duration;
		TextView correct;
		ImageView iGrade;
		WebView vMathQuestion;
		/**
		 * Latest question and explanation bound to this row, read by the page-finished callback.
		 */
		String question, descr;
	}


	public void buildHtmlPage(WebView wv, String content) {

		// The page is read from assets once and then reused for every call.
		if (mathpage == null)
			mathpage = HTMLHelper.loadFromAsset(getContext(), htmlFile);

		// String.replace swaps every "&nbsp;" in the page, not only the first.
		String data = mathpage.replace("&nbsp;", content);
		// The asset base URL lets relative references in the page resolve against the app's
		// assets.
		wv.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

	}
}
