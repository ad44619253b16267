/*
 * Shows each QuestionSetCategory as a list row with its name, its HTML description and a trailing
 * icon, reusing inflated rows through a ViewHolder kept in the row's tag. For each row, getView
 * picks the name typeface, picks a cart or next icon from the purchase state, and highlights the
 * row at the preselected position. setLearnMode only changes rows drawn after it is called.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetCategory;

import java.util.List;

public class TestDescriptorTopicsAdapter extends ArrayAdapter<QuestionSetCategory> {

	//Fields
	String				response;
	Context				context;
	/**
	 * When true, the cart check is skipped, so every row gets the next icon.
	 */
	private boolean		learnMode = false;
	int 				resource;
	/**
	 * Null means no row is highlighted.
	 */
	Integer				preselectedItemPos;


	//Constructors
	public TestDescriptorTopicsAdapter(Context context, int resource,
									   List<QuestionSetCategory> results, Integer pItemPreselectedPos) {
		super(context, resource, results);
		this.resource = resource;
		this.context=context;
		this.preselectedItemPos = pItemPreselectedPos;
	}


	//Methods
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		QuestionSetCategory item = null;
		ViewHolder viewHolder;

		// Only new rows are inflated and looked up; recycled rows reuse the holder stored in their
		// tag.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);

			viewHolder = new ViewHolder();
			viewHolder.iNext = convertView.findViewById(R.id.ImageViewNext);

			viewHolder.tName = convertView.findViewById(R.id.TextViewName);
			viewHolder.tName.setTypeface(AppLib.typefaceLite);

			viewHolder.tDescription = convertView.findViewById(R.id.TextViewDescription);
			viewHolder.tDescription.setTypeface(AppLib.typefaceLite);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		item = getItem(position);

		// Both branches set the typeface because a recycled row still carries the previous row's
		// typeface.
		if(item.getId() == Constants.QUESTION_SET_CATEGORY_INCORRECT_ANSWERS_ID) {
			viewHolder.tName.setTypeface(AppLib.typefaceNormal);
		} else {
			viewHolder.tName.setTypeface(AppLib.typefaceLite);
		}

		String name = item.getName();
		viewHolder.tName.setText(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(name) : name);

		String description = item.getDescription();
		viewHolder.tDescription.setText(Helper.fromHtml(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(description) : description));


		// The cart shows only outside learn mode, for a category with a non-empty paid code that
		// is covered by neither the full product nor its own code. For example, a paid code with
		// no purchases gives the cart, and an empty paid code always gives next.
		if(!learnMode && !item.getPaidCode().equals("") && !ProdManager.hasFullProduct() && !ProdManager.hasProduct(item.getPaidCode())) {
			viewHolder.iNext.setImageResource(R.drawable.cart);
		} else {
			viewHolder.iNext.setImageResource(R.drawable.next);
		}

		// Both backgrounds are set explicitly so a recycled row does not keep the highlight.
		if(preselectedItemPos != null && position == preselectedItemPos) {
			convertView.setBackgroundResource(R.drawable.rounded_layout_list_important);
		} else {
			convertView.setBackgroundResource(R.drawable.rounded_layout_list);
		}
		return convertView;
	}


	public void setLearnMode(boolean pLearnMode) {
		this.learnMode = pLearnMode;
	}

	static class ViewHolder {
		ImageView iNext;
		TextView  tName;
		TextView  tDescription;
	}
}
