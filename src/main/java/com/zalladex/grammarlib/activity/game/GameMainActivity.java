package com.zalladex.grammarlib.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.UserGame;

import java.util.List;

/**
 * Lists every game as a card with a play button, a best-score toggle and an inline leaderboard
 * frame; the arrays are indexed in the same order as games.
 */
public class GameMainActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout[] viewGame;
	private FrameLayout[] viewFrameLeaderboard;
	private List<Game> games;
	private long mLastClickTime = 0;//prevent multiple clicks for same button

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		super.init();
		setContentView(R.layout.activity_game_new);

		// ActionBar
		getMyActionBar().setDisplayHomeAsUpEnabled(true);
		
		//init in app purchases	
		initInapp(false);
				
		loadData();		
		buildView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Build view, all games
	 */
	private void buildView() {
		// Both arrays are sized from games before any item is built, so loadData must have run
		// first.
		viewGame = new RelativeLayout[games.size()];
		viewFrameLeaderboard = new FrameLayout[games.size()];
		RelativeLayout contItems = findViewById(R.id.ContItems);
		int prevId = 0;		
		for (int i=0; i<games.size(); i++) {
			View v = buildItemView(games.get(i), prevId, i);
			contItems.addView(v);			
			// The next card is placed below this one; ids are i+1, so every card after the first
			// has a positive prevId.
			prevId = v.getId(); // save now the previous id			
		}
	}

	/**
	 * Build and return the view of game item
	 * 
	 * @param game game to show
	 * @param prevId id of the previous item view, 0 for the first one
	 * @param i index of the item
	 * @return the item view
	 */
	private View buildItemView (Game game, int prevId, int i) {

		viewGame[i] = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_game_new_item, null);
		// Ids start at 1 because buildView passes 0 for "no previous item", and the BELOW rule is
		// skipped when prevId is not above 0.
		viewGame[i].setId(i+1);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		//click listener
		RelativeLayout cont = (RelativeLayout) viewGame[i]
				.findViewById(R.id.ContItem);
		cont.setTag(game.getId());
		cont.setOnClickListener(this);
		
		params.setMargins(0, 10, 0, 10);
		if (prevId > 0)
			params.addRule(RelativeLayout.BELOW, prevId);
		viewGame[i].setLayoutParams(params);
		
		// init frame for leaderboart
		viewFrameLeaderboard[i] = (FrameLayout) viewGame[i]
				.findViewById(R.id.FragmentGameLeaderboard);
		// Each leaderboard frame needs its own id so a fragment replace targets one card only;
		// 100+i assumes fewer than 99 cards, or frame ids would clash with card ids i+1.
		viewFrameLeaderboard[i].setId(100+i);
		
		// name		
		TextView tName = (TextView) viewGame[i].findViewById(R.id.TextViewGameName);
		tName.setTypeface(AppLib.typefaceNormal);
		tName.setText(game.getName());

		// description
		TextView tDescr = (TextView) viewGame[i]
				.findViewById(R.id.TextViewGameDescription);
		tDescr.setTypeface(AppLib.typefaceLiteItalic);
		tDescr.setText(game.getDescription());
		
		// levels (rounds)
		TextView tLevels = (TextView) viewGame[i]
				.findViewById(R.id.TextViewGameLevels);
		tLevels.setTypeface(AppLib.typefaceLiteItalic);
		// Plural form chosen by count: 1 uses t_round_1, 2 to 4 use t_round_2, 0 and 5 or more use
		// t_round_5; e.g. 3 levels gives " (3 " + t_round_2 + ")".
		String round = game.getLevels().size()==1 ? 
				getString(R.string.t_round_1)
				: game.getLevels().size()>1 && game.getLevels().size()<5 ? 
						getString(R.string.t_round_2) :
						getString(R.string.t_round_5);		
		tLevels.setText(" ("+String.valueOf(game.getLevels().size())+" "+round+")");		
		
		//personal best
		TextView tRecord = (TextView) viewGame[i]
				.findViewById(R.id.TextViewGameRecord);
		tRecord.setTypeface(AppLib.typefaceLiteItalic);
		UserGame user = new UserGame(game.getId());
		user.loadGame();
		int recordPoints = user.getTotalPoints();
		// Same plural rule as rounds: 1, then 2 to 4, then everything else including 0.
		int ps = recordPoints == 1 ? R.string.t_points_1 :
					recordPoints > 1 && recordPoints < 5 ? R.string.t_points_2 :
					R.string.t_points_5;
		tRecord.setText(Html.fromHtml(getString(R.string.t_current_record) + 
				" <b>"+String.valueOf(recordPoints) +" "+ getString(ps)+"</b>"));

		// difficulty    (by count stars)
		ImageView imgDiff = (ImageView) viewGame[i]
				.findViewById(R.id.ImageViewDifficulty);
		// Difficulty 0 or 1 shows one star, 2 shows two, and any value above 2 shows three.
		if (game.getDifficulty()<2)
			imgDiff.setImageResource(R.drawable.star_1s);
		else if (game.getDifficulty()==2)
			imgDiff.setImageResource(R.drawable.star_2s);
		else 
			imgDiff.setImageResource(R.drawable.star_3s);

		// nav. best score
		TextView tBest = (TextView) viewGame[i]
				.findViewById(R.id.TextViewNavigBestScore);
		tBest.setTypeface(AppLib.typefaceBold);
		tBest.setOnClickListener(this);
		tBest.setTag(game.getId()); // set tag
		
		// nav. play
		TextView tPlay = (TextView) viewGame[i]
				.findViewById(R.id.TextViewNavigPlay);
		tPlay.setTypeface(AppLib.typefaceBold);
		tPlay.setOnClickListener(this);
		tPlay.setTag(game.getId()); // set tag
		
		//if locked, set text UNLOCK
		if (game.getPaidCode()!=null && !game.getPaidCode().equals(""))
			if (!ProdManager.hasProduct(game.getPaidCode()) 
					&& !ProdManager.hasFullProduct())
				tPlay.setText(getString(R.string.t_unlock));
		
		return viewGame[i];
	}
	
	/**
	 * On click action
	 */
	@Override
	public void onClick(View v) {
		// handle multiple clicks for same object
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
	        return;
		mLastClickTime = SystemClock.elapsedRealtime();
		
		// The card and the play button both carry the game id as tag and lead to the same action.
		if (v.getId()==R.id.ContItem || v.getId()==R.id.TextViewNavigPlay ) {
			int gameId = (int) v.getTag();
			//game from id			
			Game game = getGameFromId(gameId);
						
			// check if product is registered so can continue
			if (checkProductAndOpenCart(game.getPaidCode()))
				return; //game is locked
			
			// open level activity
			Intent intent = new Intent(this, GameLevelActivity.class);
			intent.putExtra(Constants.BUNDLE_OBJ_GAME, game);
			startActivityWithAnim(intent);
			
		} else 
			if (v.getId()==R.id.TextViewNavigBestScore) {
			int gameId = (int) v.getTag();
			// Falls back to index 0 when the id is not found, which would toggle the first card's
			// frame.
			int pos = getViewIndexFromGameId(gameId);
			FrameLayout frame = viewFrameLeaderboard[pos];
			if (frame.getVisibility() == View.VISIBLE)
				frame.setVisibility(View.GONE);
			else {
				// A fresh fragment is attached on every reopen; replace keeps a single fragment
				// per frame.
				frame.setVisibility(View.VISIBLE);
				//attach fragment for the leaderboard
				showLeaderboard(frame.getId(), gameId);
			}
		}
	}

	/**
	 * Show top x from leaderboard
	 * 
	 * @param frameId id of the frame holding the fragment
	 * @param gameId id of the game
	 */
	private void showLeaderboard(int frameId, int gameId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		
		GameLeaderboardFragment fragment = new GameLeaderboardFragment();
		Bundle args = new Bundle();
		args.putInt(Constants.BUNDLE_GAME_ID, gameId);
		// The header is hidden because the card itself already shows the game name.
		args.putBoolean(Constants.BUNDLE_LEADERBOARD_HIDE_HEADER, true); //hide header
		fragment.setArguments(args);
		transaction.replace(frameId, fragment).commit();
	}
	
	/**
	 * Return game from id
	 * 
	 * @param gameId id of the game
	 * @return the game, or null if not found
	 */
	private Game getGameFromId (int gameId) {
		// get game
		for (int i=0; i<games.size(); i++)
			if (games.get(i).getId()==gameId)
				return games.get(i);		
		// onClick dereferences the result without a check, so every tag set in buildItemView must
		// match a loaded game.
		return null;
	}
	
	/**
	 * Return index from games array from game id
	 * @param gameId id of the game
	 * @return the index, or 0 if not found
	 */
	private int getViewIndexFromGameId(int gameId) {
		for (int i=0; i<this.games.size(); i++)
			if (this.games.get(i).getId() == gameId)
				return i;
		return 0;
	}
	
	
	/**
	 * Load the list of all existing games
	 */
	private void loadData() {
		games = ContentLoader.getGames();
	}
}
