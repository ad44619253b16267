/*
 * Shows the score breakdown of a finished game, celebrates it with delayed fireworks and confetti,
 * and lets the player post the total to an online leaderboard. onCreate reads the serialized Game
 * from the intent, loads its UserGame by game id, builds the score and post sections, and attaches
 * the leaderboard fragment on first creation. A post starts in onClick: if no nickname is stored,
 * a dialog collects and persists one first, then submitResult sends the request. While the request
 * runs a progress bar replaces the post controls, and the rest client's callback either shows the
 * placement and refreshes the leaderboard or restores the controls for another try.
 */
package com.zalladex.grammarlib.activity.game;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.model.UserGame;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.GameLeaderboardRestClient;
import com.zalladex.grammarlib.net.msg.GameLeaderboardRequest;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Locale;

import okhttp3.Response;

/**
 * Activity for game over
 */
public class GameOverActivity extends BaseActivity 
	implements View.OnClickListener {
		
	/**
	 * Game passed in the intent extras; its id keys both the UserGame and the leaderboard fragment
	 * arguments.
	 */
	private Game game;	
	/**
	 * Per-game score state, loaded once in onCreate; every points value shown or posted here is
	 * read from it.
	 */
	private UserGame user;
	Button bPostResult, bClose;
	private ProgressBar pbPost;
	private TextView tPostVal;
	private TextView tCongrats;
	private SoundPoolPlayer player;
	/**
	 * Elapsed-realtime stamp of the last accepted click; onClick drops any click less than 500 ms
	 * after it.
	 */
	private long mLastClickTime = 0;//prevent multiple clicks for same button
	
	//delay time for miliseconds when run fireworks
	static final int ANIM_CONFETTI_DELAY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		super.init();
		setContentView(R.layout.activity_game_over);
		
		// ActionBar
		getMyActionBar().setDisplayHomeAsUpEnabled(true);
		
		//current game
		game = (Game)getIntent().getExtras().getSerializable(Constants.BUNDLE_OBJ_GAME);
		
		//user game
		user = new UserGame(this.game.getId());
		// Must run before buildView and buildViewPostResult, because both read the total, time and
		// level points from user.
		user.loadGame();
		
		//sound player
		player = SoundPoolPlayer.getInstance();
		
		buildView();
		buildViewPostResult();
		
		// On recreation the fragment manager restores the fragment already attached, so a new
		// leaderboard fragment is only created on the first start.
		if (savedInstanceState == null) {
            fragmentGameLeaderboard();        	
        }
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Build view
	 */
	private void buildView() {
		// title
		TextView t = findViewById(R.id.TextViewGameOver);
		t.setTypeface(AppLib.typefaceBold);		
		
		// point (total)
		t = findViewById(R.id.TextViewTotalPointsLabel);
		t.setTypeface(AppLib.typefaceLite);
		t = findViewById(R.id.TextViewTotalPoints);
		t.setTypeface(AppLib.typefaceBold);
		t.setText( String.valueOf(this.user.getTotalPoints()));
		
		// points (time)		
		t = findViewById(R.id.TextViewTimePointsLabel);
		t.setTypeface(AppLib.typefaceLite);
		t = findViewById(R.id.TextViewTimePoints);
		t.setTypeface(AppLib.typefaceLite);
		t.setText( String.valueOf(this.user.getTimePoints()));
		
		// point (level)
		t = findViewById(R.id.TextViewLevelPointsLabel);
		t.setTypeface(AppLib.typefaceLite);
		t = findViewById(R.id.TextViewLevelPoints);
		t.setTypeface(AppLib.typefaceLite);
		t.setText( String.valueOf(this.user.getLevelPoints()));
		
		//fireworks
		Handler timer = new Handler();
		// The Handler is made in onCreate on the main thread, so run executes there
		// ANIM_CONFETTI_DELAY (1000 ms) later, where touching views is allowed.
		timer.postDelayed(new Runnable() {
		@Override
			  public void run() {
				// The fireworks sound follows the app sound preference, while the confetti below
				// runs either way.
				if (getPrefManager().isAppSoundsEnabled())
					player.playSound(EnumSound.FIREWORKS, false);

				//add confetti effect
				addConfettiEfect();
			  }
		}, ANIM_CONFETTI_DELAY);
		
		// close button
		bClose = findViewById(R.id.ButtonClose);
		bClose.setTypeface(AppLib.typefaceBold);
		bClose.setOnClickListener(this);
	}
	
	/**
	 * Build view for pst result
	 */
	private void buildViewPostResult() {
		TextView t;
		
		// parge
		t = findViewById(R.id.TextViewPostResultLeaderboardHeader);
		t.setTypeface(AppLib.typefaceNormal);
				
		//description
		t = findViewById(R.id.TextViewPostResultLeaderboardHeaderDesc);
		t.setTypeface(AppLib.typefaceLite);		
				
		// post result, button
		bPostResult = findViewById(R.id.ButtonPostResultLeaderboard);
		bPostResult.setTypeface(AppLib.typefaceBold);
		bPostResult.setOnClickListener(this);
		// INVISIBLE keeps the button's layout space; it is shown only if a connection exists at
		// build time, and onClick checks again because that can change.
		bPostResult.setVisibility(View.INVISIBLE);
		if (HttpHelper.isConnected(this))
			bPostResult.setVisibility(View.VISIBLE);

		
		// post label val
		tPostVal = findViewById(R.id.TextViewPostResultLeaderboardVal); 
		tPostVal.setTypeface(AppLib.typefaceBold);
		// This points text is swapped for the leaderboard place after a successful post and put
		// back the same way after a failed one.
		tPostVal.setText(this.user.getTotalPoints() + " " + this.getString(R.string.t_points_5));
		tPostVal.setVisibility(View.VISIBLE);
		
		// post progressbar
		pbPost = findViewById(R.id.ProgressBarPost);
		
		// congrat label
		tCongrats = findViewById(R.id.TextViewPostResultLeaderboardCongrats);
		tCongrats.setTypeface(AppLib.typefaceLite);		
	}


	@Override
	public void onClick(View v) {
		// handle multiple clicks for same object
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
	        return;
		// Only accepted clicks reset the stamp: with one accepted at 0 ms, clicks at 300 ms and
		// 450 ms are dropped and one at 600 ms goes through.
		mLastClickTime = SystemClock.elapsedRealtime();
		
		if (v.getId()==R.id.ButtonClose) {
			finishWithAnim();
			
		} else if (v.getId()==R.id.ButtonPostResultLeaderboard) {
			
			// Connectivity is checked at tap time; without a network no dialog appears and nothing
			// is sent.
			if (!HttpHelper.isConnected(this)) {
				ToastHandler.showToast(this, getString(R.string.msg_no_net), Toast.LENGTH_SHORT);
				return;
			}
			
			//User data
			User userO = AppLib.getUser_2();
			
			// A null nick means none has been chosen yet; the dialog saves one and then submits.
			// Both paths send an empty e-mail.
			if (userO.getNick() == null)
				dialogEnterNickname(); //not exists => dialog for entering a new one
			else
				submitResult(userO.getNick(), "");
		}
	}
	
	/**
	 * Submit result for leaderborad
	 * 
	 * @param nickname nickname shown in the leaderboard
	 * @param email e-mail sent with the result
	 */
	private void submitResult(String nickname, String email) {		
		//rest client
		GameLeaderboardRestClient client = new GameLeaderboardRestClient(this);
		// The callback decides the final state of the post section: success shows the place and
		// reloads the leaderboard, failure restores the pre-post view.
		client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
			@Override
			public void onResponse(boolean success, String place, Response response) {
				if (success) {
					// The place string is shown as given, so a place of "3" reads "3. " followed
					// by the t_post_result_place text.
					tPostVal.setText(place + ". " + getString(R.string.t_post_result_place));					
					tPostVal.setVisibility(View.VISIBLE);
					pbPost.setVisibility(View.GONE);
					tCongrats.setVisibility(View.VISIBLE);
					
					//attach fragment for the leaderboard
					fragmentGameLeaderboard();	
					
				} else {
					// Restores the text and button that buildViewPostResult set up, so the player
					// can retry the post.
					tPostVal.setText(String.valueOf(user.getTotalPoints()) + " " + getString(R.string.t_points_5));
					tPostVal.setVisibility(View.VISIBLE);
					pbPost.setVisibility(View.GONE);
					bPostResult.setVisibility(View.VISIBLE);
					ToastHandler.showToast(GameOverActivity.this, getString(R.string.msg_error_network), Toast.LENGTH_SHORT);		            
				}
			}
		});
		//submit now 
		final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Sends game id, nickname, total points, the default locale's country code, e-mail, the
		// device's ANDROID_ID, the level index plus one (index 0 is sent as 1) and the total time.
		client.postResult(new GameLeaderboardRequest(game.getId(), nickname, user.getTotalPoints(), Locale.getDefault().getCountry(), email, androidId, game.getLevelIndex()+1, user.getTotalTime()));
		
		// show progress bar/ hide others
		pbPost.setVisibility(View.VISIBLE);
		tPostVal.setVisibility(View.INVISIBLE);
		// Hiding the button while the request runs prevents a second post; only the failure branch
		// shows it again, so after a success it stays hidden.
		bPostResult.setVisibility(View.INVISIBLE);
	}

	/**
	 * Return the game class object
	 * @return the current game
	 */
	public Game getGameObj() {
		return this.game;
	}
	
	/**
	 * to set nickname
	 */
	private void dialogEnterNickname() {
		
		AlertDialog.Builder alertDialogBuilder = Helper.getAlertDialogBuider(this);
		 
		// set title
		alertDialogBuilder.setTitle(getString(R.string.dialog_title_nickname));
 
		// set dialog message
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);		

		//nickname editable
		final EditText inputNickname = new EditText(this);
		inputNickname.setHint(getString(R.string.text_enter_nickname)); 
		inputNickname.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		inputNickname.setTypeface(AppLib.typefaceLite); 
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	    // The same 30 px side margins are applied to both the input field and the hint text below
	    // it.
	    lp.setMargins(30, 0, 30, 0);
	    inputNickname.setLayoutParams(lp); 

		//layout message change nickname	    
	    final TextView tChange = new TextView(this);
	    tChange.setText(R.string.t_change_name_in_settings);
	    tChange.setTypeface(AppLib.typefaceLite);	    
	    tChange.setLayoutParams(lp);

		layout.addView(inputNickname);
		layout.addView(tChange);
		alertDialogBuilder.setView(layout);
		
		alertDialogBuilder.setPositiveButton(getString(R.string.b_continue), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		   	
		    	// The positive button closes the dialog either way; a name shorter than three
		    	// characters, such as "ab", only shows err_nickname, and the player must tap post
		    	// again.
		    	final String nickname = inputNickname.getText().toString();
		    	
		    	//check nick
				if (nickname.length()<3) {
					ToastHandler.showToast(GameOverActivity.this, getString(R.string.err_nickname), Toast.LENGTH_SHORT);
					
				} else {
					// Persisting the nick before submitting means later posts skip this dialog and
					// go straight to submitResult.
					User userObj = AppLib.getUser_2();
					userObj.setNick(nickname);
					userObj.persist();
					
					// now submit
					submitResult(nickname, "");
				}				
		    }
		});		
		
		// show alert
		alertDialogBuilder.show();
	}
	
	/**
	 * Manage and attach the game leaderboard fragment
	 */
	private void fragmentGameLeaderboard() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		
		GameLeaderboardFragment fragment = new GameLeaderboardFragment();
		Bundle args = new Bundle();
		// The fragment finds its game through this argument; unlike the request, no other options
		// are passed here.
		args.putInt(Constants.BUNDLE_GAME_ID, game.getId());
		fragment.setArguments(args);
		// Replace ensures a single leaderboard fragment in the container even when called again
		// after a post.
		// A post's reply can come after the state was saved (app in the background).
		transaction.replace(R.id.FragmentGameLeaderboard, fragment).commitAllowingStateLoss();
	}
	
	/**
	 * Add confetti effects for game over
	 */
	@SuppressWarnings("deprecation")
	private void addConfettiEfect() {		
		// Three confetti colors resolved from resources through Helper.
		int[] colors = {Helper.getColor(GameOverActivity.this, R.color.game_confetti_1_1), 
						Helper.getColor(GameOverActivity.this, R.color.game_confetti_1_2), 
						Helper.getColor(GameOverActivity.this, R.color.game_confetti_1_3),
						};
		
		RelativeLayout mainLayout = findViewById(R.id.ContMain);
		new ConfettiSource(0, 0);
		// Starts the explosion preset at the top-left corner (0, 0) of ContMain; its manager is
		// then reconfigured before streaming.
		CommonConfetti cc = CommonConfetti.explosion(mainLayout, 0, 0, colors);
		// right side bottom to left side
        Resources res = getResources();
        // Velocities come from dimension resources as pixel offsets, so their values depend on
        // screen density.
        final int fastVelocity = res
                .getDimensionPixelOffset(R.dimen.default_velocity_fast);
        final int normalVelocity = res
                .getDimensionPixelOffset(R.dimen.default_velocity_normal);
        final int slowVelocity = res
                .getDimensionPixelOffset(R.dimen.default_velocity_slow);
        ConfettiManager manager = cc.getConfettiManager();
        manager
                .setVelocityX(fastVelocity, normalVelocity)
                .setAccelerationX(-normalVelocity, slowVelocity)
                .setTargetVelocityX(0, slowVelocity / 2)
                .setVelocityY(normalVelocity, slowVelocity)
                .setBound(new Rect(0, 0, Helper.getScreenWidth(),
                        Helper.getScreenHeight())).setTTL(5000);   //5s       

         // Emits for 4000 ms; with the 5000 ms lifetime, the last pieces can remain until about 9
         // s after streaming starts.
         cc.stream(4000);  //4s
	}	
	
	
}
