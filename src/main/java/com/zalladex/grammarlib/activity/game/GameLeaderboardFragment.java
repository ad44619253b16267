/*
 * Shows a game's leaderboard as a list inside a fragment. onCreateView reads the game id and a
 * hide-header flag from the arguments, sets up the list, then asks GameLeaderboardRestClient for
 * the data if a connection is up. The JSON reply is parsed with Gson into GameLeaderboard objects
 * and handed to GameLeaderboardFragmentAdapter. A touch listener lets the list scroll even when it
 * sits inside another scrolling view.
 */
package com.zalladex.grammarlib.activity.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.model.GameLeaderboard;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.GameLeaderboardRestClient;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class GameLeaderboardFragment extends Fragment {
	private ListView listView;	
	private GameLeaderboardFragmentAdapter adapter;
	private List<GameLeaderboard> list;
	private boolean hideHeader = false;

	private GameLeaderboardRestClient restClient;
	private int gameId;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_game_leaderboard, container, false);

		//retrieve game_id
		Bundle bundle = getArguments();
		if (bundle!=null)  {
			// Without arguments, or without the key, gameId stays 0 and the header stays visible.
			// The request is still sent with that id.
			gameId = bundle.getInt(Constants.BUNDLE_GAME_ID, 0);
			hideHeader = bundle.getBoolean(Constants.BUNDLE_LEADERBOARD_HIDE_HEADER, false);
		}

		restClient = new GameLeaderboardRestClient(getActivity());

		// buildView must run before loadData, because loadList later sets the adapter on the
		// listView found here. The arguments must be read first, because buildView uses
		// hideHeader.
		buildView();
		loadData();
		return view;
	}


	private void buildView() {
		listView = view.findViewById(R.id.ListViewGameLeaderboard);
		listView.setFocusable(false);
		listView.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// On touch down, the parent is asked not to take over the gesture, so
						// vertical drags scroll the list instead of the outer container.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						// Allow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}

				// Handle ListView touch events.
				v.onTouchEvent(event);
				// The event has already been passed to the list itself, so returning true marks it
				// as handled.
				return true;
			}
		});

		TextView t = view.findViewById(R.id.TextViewGameLeaderboardHeader);
		t.setTypeface(AppLib.typefaceNormal);
		if (hideHeader) t.setVisibility(View.GONE);

	}

	 
	private void loadData() {
		// If there is no connection, no request is made and the list stays empty. Only a short
		// toast is shown.
		if (HttpHelper.isConnected(getActivity())) {
			restClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
				@Override
				public void onResponse(boolean success, String response, Response r) {
					// if we get response
					if (success) {
						// convert json string into array of pojo objects
						try {
							// Gson returns null for an empty body, which the null check below
							// covers. Malformed JSON throws and ends in the catch.
							GameLeaderboard[] leaderboards = new Gson().fromJson(response, GameLeaderboard[].class);
							if (leaderboards != null) {
								// Checking again getActivity() != null since fetching game leaderboard takes time and meanwhile activity can be destroyed
								if (getActivity() != null) {
									// Arrays.asList gives a fixed-size list backed by the array,
									// so the adapter cannot add or remove rows.
									list = Arrays.asList(leaderboards);
									loadList();
								}
							}
						} catch (Exception e) {
							// A parse failure is only sent to Crashlytics. The screen shows no
							// error.
							FirebaseCrashlytics.getInstance().recordException(new Exception("Error while retrieving leaderboard." + e.toString()));
						}
					}
				}
			});
			restClient.getLeaderboard(gameId);
		} else {
			ToastHandler.showToast(getActivity(), getString(R.string.msg_no_net), Toast.LENGTH_SHORT);
		}
	}


	private void loadList() {
		// A new adapter is created for each successful load, not refilled.
		adapter = new GameLeaderboardFragmentAdapter(AppLib.getContext(), R.layout.fragment_game_leaderboard_item, list, this);
		listView.setAdapter(adapter);
		listView.setClickable(false);
	}



}
