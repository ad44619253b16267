/*
 * Adapts GameLeaderboard entries to list rows for the leaderboard fragment. Each row shows the
 * nickname, level, duration and points, set in the light typeface.
 */
package com.zalladex.grammarlib.activity.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.GameLeaderboard;

import java.util.List;

public class GameLeaderboardFragmentAdapter extends ArrayAdapter<GameLeaderboard> {
	Context context; 
	int resource;
	String response;
	
	public GameLeaderboardFragmentAdapter(Context context, int resource, List<GameLeaderboard> items, GameLeaderboardFragment fragment) {
		super(context, resource, items);
		// Only the layout resource is kept. The rows are bound in getView from the items passed to
		// the superclass.
		this.resource = resource;
	}
	 	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		GameLeaderboard item = getItem(pos);
		LinearLayout newView;

		// A new row is the inflated item layout attached inside a LinearLayout wrapper. That makes
		// the cast in the else branch hold for views this adapter created itself and gets back for
		// reuse.
		if (view == null) {
			// Inflate a new view
			newView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(resource, newView, true);
		} else {
			// A recycled row is reused as is. Every text below is set again, so no values from the
			// earlier row remain.
			newView = (LinearLayout) view;
		}

		TextView t = newView.findViewById(R.id.TextViewNickName);
		t.setTypeface(AppLib.typefaceLite);
		t.setText(item.getNickname());
		t = newView.findViewById(R.id.TextViewLevelVal);
		t.setTypeface(AppLib.typefaceLite);
		t.setText(String.valueOf(item.getLevel()));
		t = newView.findViewById(R.id.TextViewDuration);
		t.setTypeface(AppLib.typefaceLite);
		// The raw millisecond time goes to Helper with the format code "MS", which decides how the
		// duration is written.
		t.setText(Helper.getTimeDurationAsString(item.getTimeMS(), "MS"));
		t = newView.findViewById(R.id.TextViewTotalPointsVal);
		t.setTypeface(AppLib.typefaceLite);
		t.setText(String.valueOf(item.getPoints()));

		return newView;
	}

}
