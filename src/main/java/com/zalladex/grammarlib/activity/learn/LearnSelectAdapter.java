/*
 * ArrayAdapter that draws each question-set row: its name, an optional description, a progress bar
 * colored by grade, and either a cart or a next icon. Stats for all sets are loaded once in the
 * constructor and searched by code for each row. Row views are reused through a ViewHolder stored
 * as the view's tag. Each bind sets background, visibility and text again, so a reused view drops
 * its old row's state. The row at the preselected position gets the highlighted background.
 */
package com.zalladex.grammarlib.activity.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.StatManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCompletion;
import com.zalladex.grammarlib.model.StatTest;

import java.util.List;

public class LearnSelectAdapter extends ArrayAdapter<QuestionSet> {
	Context context; 
    int resource;
    List<StatTest> statQuestionSets;	
	GradingSystem gradingSystem = GradeManager.getGradingSystem();
	
	int unreachedBarColor;
	/**
	 * Field initializers run right after the super constructor call, so getContext() already
	 * returns the context passed in.
	 */
	int colorGreyLight = Helper.getColor(getContext(), R.color.text_main_light);
	int colorTextMain = Helper.getColor(getContext(), R.color.text_main);
	String response;
	/**
	 * Null means no row is highlighted.
	 */
	Integer preselectedItemPos;

	public LearnSelectAdapter(Context context, int resource, List<QuestionSet> list, Integer preselectedItemPos) {
		super(context, resource, list);
		this.resource = resource;
		this.context = context;
		this.preselectedItemPos = preselectedItemPos;
		
		StatManager statManager = new StatManager();
		statQuestionSets = statManager.loadQuestionSetStats().getTestStats();
			
		unreachedBarColor =  Helper.getColor(getContext(), R.color.white);
	}
	
	/**
	 * Linear scan returning the first stat whose set code matches. Stats without a set are
	 * skipped. Returns null when nothing matches or no stats were loaded.
	 */
	private StatTest getQuestionSetCompletedInfo(String code) {
		if (statQuestionSets != null) {
			for (int i = 0; i < statQuestionSets.size(); i++) {
				StatTest item = statQuestionSets.get(i);
				QuestionSet questionSet = item.getQuestionSet();
				if (questionSet != null && questionSet.getCode().equals(code)) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder{
		TextView tName;
		TextView tDescription;
		NumberProgressBar progressBar;
		ImageView iGrade;
		QuestionSetCompletion qsCompletion;
		ImageView iCart;
		ImageView iNext;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {    
        ViewHolder holder = null;     
        QuestionSet questionSet;
    	
        if(convertView == null) {  
        	LayoutInflater inflater =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            convertView = inflater.inflate(resource, null);  
           
            holder = new ViewHolder();  
            holder.tName = convertView.findViewById(R.id.TextViewQuestionSetName);            
            holder.tName.setTypeface(AppLib.typefaceLite);
            holder.tDescription = convertView.findViewById(R.id.TextViewDescription);
            holder.tDescription.setTypeface(AppLib.typefaceLite);
            
            holder.progressBar = convertView.findViewById(R.id.NumberProgressBar);
            holder.progressBar.setUnreachedBarColor(this.unreachedBarColor);
			holder.progressBar.setProgressTextSize(Helper.dpToPx(12));

			holder.iGrade = convertView.findViewById(R.id.ImgGrade);
			holder.iCart = convertView.findViewById(R.id.ImgCart);
            holder.iNext = convertView.findViewById(R.id.ImageViewNext);
			convertView.setTag(holder);  
            
        } else {  
            holder = (ViewHolder)convertView.getTag();
        }  
        
        	// The null check comes first because comparing with position unboxes the Integer.
        	if (preselectedItemPos != null && position == preselectedItemPos) {
        		convertView.setBackgroundResource(R.drawable.rounded_layout_list_important);        		
        	} else {
        		convertView.setBackgroundResource(R.drawable.rounded_layout_list);
        	}
        	        	        	        	        	
        	// question set progress
			questionSet = getItem(position);
			StatTest completedInfo = getQuestionSetCompletedInfo(questionSet.getCode());
	        // The bar's maximum is the set's question count and its progress is the number of
	        // unique questions answered. Example: 25 unique questions out of 40 fills 25 of 40.
	        holder.progressBar.setMax(questionSet.getQuestionCount());
			if (completedInfo == null) {
	        	holder.progressBar.setVisibility(View.GONE);
	        	holder.iGrade.setVisibility(View.GONE);
			} else {
	        	int unique = completedInfo.getUniqueQuestionCount();
	        	int errorCount = completedInfo.getErrors();
	        	int totalCount = completedInfo.getQuestionCount();	        	
				// The grade uses errors against all answers, not unique ones. Its color is used
				// for both the bar and the text.
				Grade grade = gradingSystem.getGrade(errorCount, completedInfo.getQuestionCount());
				int gradeColor = Helper.getColor(getContext(), grade.getColor());
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setReachedBarColor(gradeColor);
				holder.progressBar.setProgressTextColor(gradeColor);
				holder.progressBar.setProgress(unique);
				holder.iGrade.setVisibility(View.GONE);	        	       
	        }          
	               
	        holder.tName.setText(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(questionSet.getName()) : questionSet.getName());
	        
	        if (questionSet.getDescription() != null && !questionSet.getDescription().isEmpty()) {
	        	holder.tDescription.setVisibility(View.VISIBLE);
	        	holder.tDescription.setText(Helper.fromHtml(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(questionSet.getDescription()) : questionSet.getDescription()));
	        } else {
	        	holder.tDescription.setVisibility(View.GONE);
	        }
	        
	        // A row counts as unlocked if there is a temporary unlock, its paid code is empty,
	        // that product is owned, or the full product is owned. The checks stop at the first
	        // true one.
	        boolean productOk = AppLib.isTemporarilyUnlocked 
	        					|| questionSet.getPaidCode().equals("")
	        					|| ProdManager.hasProduct(questionSet.getPaidCode()) 
	        					|| ProdManager.hasFullProduct();
	        // Locked rows show the cart and hide the next arrow; unlocked rows do the opposite.
	        if (!productOk) {
	        	 holder.iCart.setVisibility(View.VISIBLE);
	        	 holder.iNext.setVisibility(View.GONE);
	        } else {
	        	holder.iCart.setVisibility(View.GONE);
	        	holder.iNext.setVisibility(View.VISIBLE);
	        }
    
        return convertView;  
    }
}
