/*
 * Lists the question sets of one group that have lesson content. A set named by code in the intent
 * is highlighted and scrolled to. onCreate filters the group's sets once and finds the ListView.
 * onResume builds a new adapter each time the screen comes back, and the adapter reloads stats in
 * its constructor, so progress and lock state stay current. Tapping a row first checks the
 * product. If that check does not stop it, LearnMainActivity opens with the set, its lesson and
 * the group.
 */
package com.zalladex.grammarlib.activity.learn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.QuestionSetLearn;

import java.util.ArrayList;
import java.util.List;

public class LearnSelectActivity extends BaseActivity {
	private LearnSelectAdapter adapter;
	private ListView listView;
	private List<QuestionSet> list; // question sets that have learn content
	private QuestionSetGroup questionSetGroup;
	private String questionSetCode;
	private ImageView imgCart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		super.init();
		setContentView(R.layout.activity_learn_select);		
	
		Bundle bundle = getIntent().getExtras();
		// Extras with the group are required; the set code may be absent.
		questionSetGroup =  (QuestionSetGroup)bundle.getSerializable(Constants.BUNDLE_OBJ_QUESTIONSETGROUP);
		questionSetCode =  (String)bundle.getSerializable(Constants.BUNDLE_QUESTION_SET_CODE);
		
		buildList();
		
		getMyActionBar().setDisplayHomeAsUpEnabled(true);
		
		buildView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// set adapter
		buildQuestionSetList();
	}
		
	private void buildView() {
		listView = findViewById(R.id.ListViewQuestionSets);
	}

	/**
	 * Finds the first row whose code matches questionSetCode. No match leaves -1, which becomes
	 * null for the adapter, so no row is highlighted. Example: the code at index 3 gives position
	 * 3, and that row is highlighted and selected.
	 */
	private void buildQuestionSetList() {
		if (list != null) {	
			int selectedItemPostion = -1;
			if (questionSetCode != null) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getCode().equals(questionSetCode)) {
						selectedItemPostion = i;
						break;
					}
				}
			}
			
			adapter = new LearnSelectAdapter(this, R.layout.activity_learn_select_item, list, selectedItemPostion >= 0 ? selectedItemPostion : null);	
			listView.setAdapter(adapter);		
			listView.setClickable(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			    	QuestionSet questionSet = adapter.getItem(position);
			    	
			    	// if product not in device - open note how to get it..
    		    	if (checkProductAndOpenCart(questionSet.getPaidCode())) return;
			    	
			    	// The lesson is looked up again by code at tap time.
			    	QuestionSetLearn questionSetLearn = ContentLoader.getLearnByCode(questionSet.getCode());
			    	
			    	LearnSelectAdapter.ViewHolder holder = (LearnSelectAdapter.ViewHolder) view.getTag();
			    	startLearn(questionSetLearn, questionSet);
			    }
			});		
			if (selectedItemPostion >= 0) {
				listView.setSelection(selectedItemPostion);
			}
		}
	}
		
	private void startLearn(QuestionSetLearn learn, QuestionSet questionSet) {
		Intent i = new Intent(this, LearnMainActivity.class);
		i.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET, questionSet);
		i.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET_LEARN, learn);
		i.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, questionSetGroup);
			
		startActivityWithAnim(i);
	}
	
	/**
	 * Keeps the group's sets in their original order when their lesson HTML is longer than
	 * MIN_LEARN_LENGTH. Example: 10 characters is left out and 11 is kept.
	 */
	private void buildList() {
		list = new ArrayList<QuestionSet>();
		for (QuestionSet questionSet : questionSetGroup.getItems()) {
			QuestionSetLearn learn = ContentLoader.getLearnByCode(questionSet.getCode());		
			boolean hasLessonContent = learn != null && learn.getLearnHTML() != null && learn.getLearnHTML().length() > LearnMainActivity.MIN_LEARN_LENGTH;	
			if (hasLessonContent)
				list.add(questionSet);
		}
	}
}
