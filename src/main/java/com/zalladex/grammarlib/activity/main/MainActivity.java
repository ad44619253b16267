/*
 * The app's main menu screen. onCreate picks one of two layouts through hideTheory, reads the
 * launch extras, wires the menu tiles and the recommendation bottom sheet, then records the launch
 * and starts background startup work. Tile clicks go through onClick, which ignores rapid repeats
 * and opens the matching activity. Recommendations load asynchronously from the
 * TestRecommendationBuilder singleton. Swipes and the next panel move that builder's index, and
 * the sheet's state decides how much of the current recommendation showRecommendationUI fills in.
 * Each onResume refreshes the purchase-dependent buttons, the test-plan badge and either the offer
 * popup or the notification-permission prompt, then clears the promo flag.
 */
package com.zalladex.grammarlib.activity.main;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.widget.NestedScrollView;

import com.easyandroidanimations.library.FlipHorizontalAnimation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalladex.grammarlib.AnalyticsManager;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.apps.AppsActivity;
import com.zalladex.grammarlib.activity.common.RelativeLayoutTouchListener;
import com.zalladex.grammarlib.activity.game.GameMainActivity;
import com.zalladex.grammarlib.activity.results.ResultsActivity;
import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.activity.test.TestDescriptorActivity;
import com.zalladex.grammarlib.activity.test.TestDescriptorActivityWithTabs;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.LicenceManager;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PopupManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.PromoManager;
import com.zalladex.grammarlib.config.PurchaseManager;
import com.zalladex.grammarlib.config.enums.EnumOffers;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.db.DBUpgradeData;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.MaterialBadgeTextView;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;
import com.zalladex.grammarlib.model.MyAppXSell;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestAggrInfo;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestRecommendation;
import com.zalladex.grammarlib.model.TestRecommendationBuilder;
import com.zalladex.grammarlib.net.AbstractServerInfoManager;
import com.zalladex.grammarlib.net.DataSyncManager;
import com.zalladex.grammarlib.net.ServerInfoManager;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int FLIP_CUP_INTERVAL = 3000;
    private static final int PANEL_COLUMN_CNT = 2;
    private static final int PANEL_ID_BASELINE = 100;
    /**
     * Slide directions for showRecommendation. Any other value, such as the 0 passed on expand and
     * resume, redraws the current recommendation without moving the index.
     */
    private static final int SWIPE_NEXT = 1;
    private static final int SWIPE_PREV = -1;
    private static final int SHOW_OFFER_ADENABLEDFULL_FREQUENCY = 5;

    private TextView tvTest;
    private TextView tvLearn;
    private TextView tvResults;
    private TextView tvStats;
    private TextView tvTestDesc;
    private TextView tvLearnDesc;
    private TextView tvResultsDesc;
    private TextView tvStatsDesc;
    private TextView tvApps;
    private TextView tvAppsDesc;
    private TextView tvChampionship;
    private TextView tvChampionshipDesc;
    private TextView tvTestPlan;
    private TextView tvTestPlanDesc;

    private RelativeLayout rlTest;
    private RelativeLayout rlLearn;
    private RelativeLayout rlResults;
    private RelativeLayout rlStats;
    private RelativeLayout rlTestPlan;
    private RelativeLayout rlApps;
    private RelativeLayout rlChampionship;

    private LayoutInflater layoutInflater;
    private PopupManager popupManager;
    private Button bBuy;
    private Button bRate;
    private TextView tRecomNextIndex;
    private TextView tRecomGroupName;
    private ImageView imgBottomDrawer;
    private ImageView imgRecomCart;
    private TextView tRecomQSName;
    private TextView tRecomReason;
    private TextView tNavigRecomStartTest;
    /**
     * Assigned synchronously in initRecommendation during onCreate. The list it holds fills later,
     * when the async init completes.
     */
    private TestRecommendationBuilder recommendationBuilder;
    private RelativeLayout rlNextRecommendation;
    /**
     * The sheet's state is shared by the drawer callback, onClick, onBackPressed and
     * showRecommendationUI. Hidden means no recommendation, collapsed shows only the reason, and
     * expanded shows the full details.
     */
    private BottomSheetBehavior bottomDrawerBehavior;
    /**
     * Read from the BUNDLE_QS_CODE_LAUNCHED extra. Once recommendations finish loading, the
     * recommendation with this code is removed before anything is shown.
     */
    private String qsCodeLaunched;
    /**
     * Refreshed by setBadgeNumber on every resume. onClick sends position 1 to TestPlanActivity
     * when it is above zero, otherwise 0.
     */
    private int todayTestCount;
    private MaterialBadgeTextView badgeTestPlan;

    /**
     * elapsedRealtime of the last click that was accepted. onClick drops any click that arrives
     * within 500 ms of it.
     */
    private long mLastClickTime = 0;

    private int testFinishedGrade = 0;

    /**
     * Created in buildView on the main thread, so the flip runnable runs on the main looper.
     * onDestroy clears it.
     */
    private Handler flipCupHandler;

    int panelCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        // The layout is chosen before any findViewById call. Both layouts must contain every id
        // that buildView and buildRecommendationDrawer look up.
        if (hideTheory()) {
            setContentView(R.layout.activity_main_plan_top);
        } else {
            setContentView(R.layout.activity_main);
        }
        // Extras may be absent entirely. A "promo" string is persisted through PromoManager and
        // forces the promo flag on, even when BUNDLE_WITH_PROMO was false or missing.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.qsCodeLaunched = b.getString(Constants.BUNDLE_QS_CODE_LAUNCHED);
            this.startWithPromo = b.getBoolean(Constants.BUNDLE_WITH_PROMO);
            String promoCode = b.getString("promo");
            if (promoCode != null) {
                PromoManager.getInstance().persist(promoCode);
                this.startWithPromo = true;
            }
        }

        getMyActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        // These calls must follow setContentView because they look up views. initRecommendation
        // comes after buildRecommendationDrawer because its completion callback uses
        // bottomDrawerBehavior and imgBottomDrawer.
        buildView();

        buildRecommendationDrawer();
        initRecommendation();


        //App is trying to send data from the main thread.  If that error occurs then it should be sending the data from a separate thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // popupManager is created here, so it is non-null by the time onResume calls displayPopup.
        this.popupManager = new PopupManager();
        this.popupManager.setOfferTrigger();
        initInapp(true);


        // The launch count is read before appLaunched increments it. On the very first launch the
        // count is 0, so the language dialog is offered; swapping these two calls would skip it.
        if (getPrefManager().getLaunchedCount() < 1) {
            appLaunchedFirstTime();
        }
        appLaunched();
        // Background startup work runs off the main thread, so onCreate returns without waiting
        // for it.
        runOnceInThread();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Buttons and the badge are refreshed before the popup decision, so the screen is current
        // behind any popup.
        updateUIOnResume();

        // The promo flag is used for one popup decision and the notification check only, and is
        // cleared right after, so later resumes don't reopen the promo offer.
        EnumOffers offer = this.popupManager.displayPopup(this.startWithPromo);
        // When displayPopup returns an offer, the upsell is shown and the notification check is
        // skipped, so one resume never shows both.
        if (offer != null) {
            showUpSell("", false);
        } else {
            checkNotificationPermissionInOnResume();
        }
        this.startWithPromo = false;
    }

    /**
     * Check for permission to notify - time to time, after X tests launched and not after app purchase
     **/
    private void checkNotificationPermissionInOnResume() {
        // The prompt appears only when the launched-test count is positive, is an exact multiple
        // of the dialog constant, and differs from the count stored at the last prompt. Saving the
        // count before asking means later resumes at the same count never ask again; the next
        // chance comes at the next multiple.
        int launchedTestsCnt = getPrefManager().getTestsLaunchedCount();
        // onResume resets the promo flag only after this check, so no prompt comes on a promo start.
        if (!startWithPromo &&
                launchedTestsCnt > 0 &&
                getPrefManager().getLastTestCountNotificationPermissionAsked() != launchedTestsCnt &&
                launchedTestsCnt % NotificationPermissionManager.TEST_LAUNCH_CNT_TO_SHOW_NOTIFICATION_PERMISSION_DIALOG == 0) {
            getPrefManager().setLastTestCountNotificationPermissionAsked(launchedTestsCnt);
            NotificationPermissionManager.checkNotificationPermission(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void buildView() {

        // Each tile container routes clicks to onClick. The Learn tile is removed from the layout
        // when hideTheory is true.
        rlLearn = findViewById(R.id.ContLearn);
        rlLearn.setOnClickListener(this);

        rlTest = findViewById(R.id.ContTest);
        rlTest.setOnClickListener(this);
        if (hideTheory()) {
            rlLearn.setVisibility(View.GONE);
        }

        rlResults = findViewById(R.id.ContResults);
        rlResults.setOnClickListener(this);


        rlStats = findViewById(R.id.ContStats);
        rlStats.setOnClickListener(this);


        rlTestPlan = findViewById(R.id.ContTestPlan);
        rlTestPlan.setOnClickListener(this);

        rlApps = findViewById(R.id.ContApps);
        rlApps.setOnClickListener(this);
        // The apps tile is made visible only when ContentLoader returns a list with at least one
        // app and HIDE_APPSXSELL is off. Otherwise it keeps the visibility set in the layout.
        MyAppXSell apps = ContentLoader.getApps();
        if (apps != null && apps.getApps().size() > 0 && !AppLib.HIDE_APPSXSELL) {
            rlApps.setVisibility(View.VISIBLE);
        }

        rlChampionship = findViewById(R.id.ContChampionship);
        rlChampionship.setOnClickListener(this);
        if (AppLib.HIDE_CHAMPIONSHIP) {
            rlChampionship.setVisibility(View.GONE);
        }

        // Titles get the normal typeface. Every description text gets the lite typeface and is
        // hidden.
        tvLearn = findViewById(R.id.TextViewLearn);
        tvLearn.setTypeface(AppLib.typefaceNormal);

        tvLearnDesc = findViewById(R.id.TextViewLearnDesc);
        tvLearnDesc.setTypeface(AppLib.typefaceLite);
        tvLearnDesc.setVisibility(View.GONE);

        tvTest = findViewById(R.id.TextViewTest);
        tvTest.setTypeface(AppLib.typefaceNormal);

        tvTestDesc = findViewById(R.id.TextViewTestDesc);
        tvTestDesc.setTypeface(AppLib.typefaceLite);
        tvTestDesc.setVisibility(View.GONE);

        tvResults = findViewById(R.id.TextViewResults);
        tvResults.setTypeface(AppLib.typefaceNormal);

        tvResultsDesc = findViewById(R.id.TextViewResultsDesc);
        tvResultsDesc.setTypeface(AppLib.typefaceLite);
        tvResultsDesc.setVisibility(View.GONE);

        tvStats = findViewById(R.id.TextViewStats);
        tvStats.setTypeface(AppLib.typefaceNormal);

        tvStatsDesc = findViewById(R.id.TextViewStatsDesc);
        tvStatsDesc.setTypeface(AppLib.typefaceLite);
        tvStatsDesc.setVisibility(View.GONE);

        tvTestPlan = findViewById(R.id.TextViewTestPlan);
        tvTestPlan.setTypeface(AppLib.typefaceNormal);

        tvTestPlanDesc = findViewById(R.id.TextViewTestPlanDesc);
        tvTestPlanDesc.setTypeface(AppLib.typefaceLite);
        tvTestPlanDesc.setVisibility(View.GONE);


        tvApps = findViewById(R.id.TextViewApps);
        tvApps.setTypeface(AppLib.typefaceNormal);

        tvAppsDesc = findViewById(R.id.TextViewTestAppsDesc);
        tvAppsDesc.setTypeface(AppLib.typefaceLite);
        tvAppsDesc.setVisibility(View.GONE);

        tvChampionship = findViewById(R.id.TextViewChampionship);
        tvChampionship.setTypeface(AppLib.typefaceNormal);

        tvChampionshipDesc = findViewById(R.id.TextViewChampionshipDesc);
        // Unlike the other descriptions, the championship description text is set from a string
        // resource here.
        tvChampionshipDesc.setText(R.string.t_championship_desc);
        tvChampionshipDesc.setTypeface(AppLib.typefaceLite);
        tvChampionshipDesc.setVisibility(View.GONE);

        badgeTestPlan = findViewById(R.id.BadgeTestPlan);


        // Buy and Rate share onClick with the tiles and start hidden. updateUIOnResume hides them
        // again whenever the full product is owned.
        bBuy = findViewById(R.id.ButtonBuy);
        bBuy.setOnClickListener(this);
        bBuy.setTypeface(AppLib.typefaceBold);

        bRate = findViewById(R.id.ButtonRate);
        bRate.setOnClickListener(this);
        bRate.setTypeface(AppLib.typefaceBold);

        bBuy.setVisibility(View.GONE);
        bRate.setVisibility(View.GONE);

        /* Flip CUP */
        final ImageView iCup = findViewById(R.id.ImgChampionship);
        // The runnable posts itself again each time, so the cup flips every FLIP_CUP_INTERVAL ms
        // (3000 ms) until onDestroy removes it. Calling run() directly starts the first flip at once.
        flipCupHandler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A new FlipHorizontalAnimation is built on each tick for the same cup image.
                FlipHorizontalAnimation animation = new FlipHorizontalAnimation(iCup);
                animation.animate();
                flipCupHandler.postDelayed(this, FLIP_CUP_INTERVAL);
            }
        };
        runnable.run();

    }

    /**
     * BottomDrawer to show Recommendations
     */
    private void buildRecommendationDrawer() {

        // Header and start-button views are kept as locals because only their typeface and
        // listener are set once.
        TextView TextRecommendationHeader = findViewById(R.id.TextRecommendationHeader);
        TextRecommendationHeader.setTypeface(AppLib.typefaceBold);

        tRecomNextIndex = findViewById(R.id.TextNextIndex);
        tRecomNextIndex.setTypeface(AppLib.typefaceBold);

        tRecomGroupName = findViewById(R.id.TextGroupName);
        tRecomGroupName.setTypeface(AppLib.typefaceLite);

        tRecomQSName = findViewById(R.id.TextQSName);
        tRecomQSName.setTypeface(AppLib.typefaceBold);

        tRecomReason = findViewById(R.id.TextReason);
        tRecomReason.setTypeface(AppLib.typefaceLiteItalic);

        Button ButtonStartTest = findViewById(R.id.ButtonStartTest);
        ButtonStartTest.setTypeface(AppLib.typefaceBold);
        ButtonStartTest.setOnClickListener(this);

        TextView TextRecomTurnOnOff = findViewById(R.id.TextRecomTurnOnOff);
        TextRecomTurnOnOff.setTypeface(AppLib.typefaceLiteItalic);

        imgBottomDrawer = findViewById(R.id.ImgBottomDrawer);
        imgRecomCart = findViewById(R.id.ImgRecomCart);
        // The cart icon is tinted with button2_color using SRC_ATOP, which recolours its opaque
        // pixels and keeps their transparency.
        imgRecomCart.setColorFilter(Helper.getColor(this, R.color.button2_color), PorterDuff.Mode.SRC_ATOP);


        rlNextRecommendation = findViewById(R.id.ContNextRecommendation);
        rlNextRecommendation.setOnClickListener(this);
        // The next-recommendation panel is INVISIBLE, so it keeps its space. It is shown only
        // while the sheet is expanded.
        rlNextRecommendation.setVisibility(View.INVISIBLE);

        RelativeLayout rlRecommendationHeader = findViewById(R.id.ContRecommendationHeader);
        rlRecommendationHeader.setOnClickListener(this);

        // getDimension returns pixels as a float. The cast truncates it for the peek height, the
        // visible part of the collapsed sheet.
        int size = (int) getResources().getDimension(R.dimen.recommendation_panel_header_height);

        NestedScrollView bottomSheetLayout = findViewById(R.id.BottomSheet);
        bottomDrawerBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomDrawerBehavior.setPeekHeight(size);
        bottomDrawerBehavior.setHideable(true);//It should be hideable to come back to collapsed state
        // The sheet starts hidden. It becomes collapsed only after initRecommendation finds at
        // least one recommendation.
        bottomDrawerBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomDrawerBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull final View bottomSheet, final int newState) {
                // When expanded, the sheet redraws the full recommendation, flips the arrow icon
                // and reveals the next panel. When collapsed, it flips the icon back and hides the
                // panel. Dragging, settling and hidden states are ignored here.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        MainActivity.this.showRecommendation(0);
                        MainActivity.this.imgBottomDrawer.setImageResource(R.drawable.ic_expand_more_white_24dp);
                        MainActivity.this.rlNextRecommendation.setVisibility(View.VISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        imgBottomDrawer.setImageResource(R.drawable.ic_expand_less_white_24dp);
                        rlNextRecommendation.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull final View bottomSheet, final float slideOffset) {

            }
        });

        // The bottom drawer takes both clicks and swipes. A right-to-left swipe shows the next
        // recommendation, a left-to-right swipe shows the previous one, and vertical swipes do
        // nothing.
        RelativeLayout rlLayout = findViewById(R.id.ContBottomDrawer);
        rlLayout.setOnClickListener(this);
        /* Swipe slides qs */
        rlLayout.setOnTouchListener(new RelativeLayoutTouchListener(new RelativeLayoutTouchListener.OnSwipeListener() {

            @Override
            public void onRightToLeft() {
                if (MainActivity.this.recommendationBuilder != null) {
                    MainActivity.this.showRecommendation(SWIPE_NEXT);
                }
            }

            @Override
            public void onLeftToRight() {
                if (MainActivity.this.recommendationBuilder != null) {
                    MainActivity.this.showRecommendation(SWIPE_PREV);
                }
            }

            @Override
            public void onBottomToTop() {

            }

            @Override
            public void onTopToBottom() {

            }


        }));

    }

    @Override
    public void onClick(final View v) {

        // Prevent several click in short time
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Learn and Test both open a descriptor screen, with BUNDLE_PICKED_OPTION set to true for
        // Learn and false for Test. Test uses the tabbed variant unless HIDE_TESTCLASSES is set.
        if (v.getId() == R.id.ContLearn) {
            Intent intent = new Intent(this, TestDescriptorActivity.class);
            intent.putExtra(Constants.BUNDLE_PICKED_OPTION, true);
            startActivityWithAnim(intent);

        } else if (v.getId() == R.id.ContTest) {
            Intent intent;
            if (AppLib.HIDE_TESTCLASSES) {
                intent = new Intent(this, TestDescriptorActivity.class);
            } else {
                intent = new Intent(this, TestDescriptorActivityWithTabs.class);
            }
            intent.putExtra(Constants.BUNDLE_PICKED_OPTION, false);
            startActivityWithAnim(intent);
        } else if (v.getId() == R.id.ContResults) {
            Intent intent = new Intent(this, ResultsActivity.class);
            startActivityWithAnim(intent);
        } else if (v.getId() == R.id.ContStats) {
            Intent intent = new Intent(this, StatsTabsContainerActivity.class);
            startActivityWithAnim(intent);
        } else if (v.getId() == R.id.ContChampionship) {
            Intent intent = new Intent(this, GameMainActivity.class);
            startActivityWithAnim(intent);
        } else if (v.getId() == R.id.ContTestPlan) {
            Intent intent = new Intent(this, TestPlanActivity.class);
            // With 2 tests due today this sends position 1; with 0 due it sends 0.
            intent.putExtra(Constants.BUNDLE_POSITION_ID, this.todayTestCount > 0 ? 1 : 0);
            startActivityWithAnim(intent);
        } else if (v.getId() == R.id.ContApps) {
            Intent intent = new Intent(this, AppsActivity.class);
            startActivityWithAnim(intent);
        } else if (v.getId() == R.id.ButtonBuy) {
            showUpSell("", true);
        } else if (v.getId() == R.id.ButtonRate) {
            // The rate-us answer is stored as yes before the store opens, whether or not the user
            // actually rates.
            getPrefManager().setRateUs(Constants.RATE_US_YES);
            AppStoreManager.openAppStore(this, getPackageName());
        } else if (v.getId() == R.id.ContNextRecommendation) {
            showRecommendation(SWIPE_NEXT);
        } else if (v.getId() == R.id.ContRecommendation) {
            // currently not used
        } else if (v.getId() == R.id.ContRecommendationHeader) {
            // Tapping the header expands the sheet only from the collapsed state. From any other
            // state, expanded included, it collapses the sheet.
            int state = this.bottomDrawerBehavior.getState();
            if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                this.bottomDrawerBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                this.bottomDrawerBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else if (v.getId() == R.id.ButtonStartTest) {
            launchRecommendationTest();
        }


    }

    /**
     * Load recommendations asynchronously
     **/
    private void initRecommendation() {
        // The builder is a singleton, so its list and index persist across calls. The listener
        // only reacts once initialisation has completed.
        this.recommendationBuilder = TestRecommendationBuilder.getInstance();
        this.recommendationBuilder.initRecomendationsAsync(new TestRecommendationBuilder.OnRecommendationInitListener() {
            @Override
            public void onInitCompleted() {
                // With an empty list nothing changes and the sheet stays hidden.
                if (recommendationBuilder.getCount() > 0) {
                    // The launched code is removed before the first draw, so it never appears. If
                    // it was the only entry, showRecommendationUI hides the sheet.
                    if (qsCodeLaunched != null) {
                        recommendationBuilder.remove(qsCodeLaunched);
                    }
                    showRecommendationUI();
                    //Switch drawer to collapsed mode to show recommendation and user can start the test
                    // (unless the removal emptied the list and showRecommendationUI hid it)
                    if (recommendationBuilder.getCount() > 0) bottomDrawerBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // The up-arrow icon matches the collapsed state that the sheet is moved to
                    // above.
                    imgBottomDrawer.setImageResource(R.drawable.ic_expand_less_white_24dp);
                }
            }
        });

    }

    /**
     * Switch recommendation according to slide direction
     *
     * @param slideDir - next or previous recomendation or none
     */
    private void showRecommendation(final int slideDir) {
        // Without a builder, this starts loading and returns. The completion callback in
        // initRecommendation draws the result later.
        if (this.recommendationBuilder == null) {
            initRecommendation();
            return;
        }
        // next() and previous() move the builder's current index. Any other direction value
        // redraws the current recommendation unchanged.
        if (slideDir == SWIPE_NEXT) {
            this.recommendationBuilder.next();
            showRecommendationUI();
        } else if (slideDir == SWIPE_PREV) {
            this.recommendationBuilder.previous();
            showRecommendationUI();
        } else {
            showRecommendationUI();
        }
    }

    /**
     * Show recommendation content if we have at least one to show
     */
    private void showRecommendationUI() {
        // A null recommendation, for example after the last one is removed, hides the sheet.
        TestRecommendation testRecommendation = this.recommendationBuilder.getRecommendation();

        if (testRecommendation == null) {
            this.bottomDrawerBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            if (this.bottomDrawerBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                // Show only reason in collapsed state
                tRecomReason.setText(testRecommendation.getReason());
            } else {
                this.rlNextRecommendation.setVisibility(View.VISIBLE);
                // The index is zero-based. Index 0 with 3 recommendations shows "1/3".
                tRecomNextIndex.setText(String.valueOf(this.recommendationBuilder.getIndex() + 1) + "/" + String.valueOf(this.recommendationBuilder.getCount()));
                tRecomGroupName.setText(testRecommendation.getCategory());
                tRecomQSName.setText(testRecommendation.getTestName());
                tRecomReason.setText(testRecommendation.getReason());

                // The cart marks a paid recommendation while the full product is not owned.
                // INVISIBLE keeps its layout space, so the text does not shift.
                if (testRecommendation.isPaid() && !ProdManager.hasFullProduct()) {
                    imgRecomCart.setVisibility(View.VISIBLE);
                } else {
                    imgRecomCart.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Run the test - depends on premium or free version
     */
    private void launchRecommendationTest() {
        // Nothing happens when there is no current recommendation.
        TestRecommendation testRecommendation = this.recommendationBuilder.getRecommendation();
        if (testRecommendation == null) {
            return;
        }

        // A paid recommendation without the full product opens the upsell instead of a test, and
        // the recommendation stays in the list.
        if (testRecommendation.isPaid() && !ProdManager.hasFullProduct()) {
            showUpSell("", true);
            return;
        }

        Test examTest;
        try {
            // An EXAM test is built from the recommendation's name, category, category id type,
            // its single question-set code and its question count.
            TestFactory testFactory = new TestFactory(EnumTestType.EXAM);
            examTest = testFactory.createTest(testRecommendation.getTestName(), testRecommendation.getCategoryId(),
                    testRecommendation.getCategoryIdType(),
                    Arrays.asList(new String[]{testRecommendation.getCode()}),
                    testRecommendation.getQuestionCount(), false, false, false);
            // The recommendation is removed only after createTest succeeds. If an IOException is
            // thrown, it stays in the list and a toast reports the loading error.
            int recomIndex = this.recommendationBuilder.getIndex();
            this.recommendationBuilder.remove(recomIndex);
            Intent intent = new Intent(this, TestActivity.class);
            intent.putExtra(Constants.BUNDLE_OBJ_TEST, examTest);
            // Class.toString() prefixes the name, so the value is "class
            // com.zalladex.grammarlib.activity.main.MainActivity".
            intent.putExtra("class", MainActivity.class.toString());
            // FLAG_ACTIVITY_NO_HISTORY keeps TestActivity off the back stack once the user leaves
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityWithAnim(intent);
        } catch (IOException e) {
            e.printStackTrace();
            ToastHandler.showToast(this, getString(R.string.msg_error_loading_questions), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Update menu according to product purchase status
     */
    private void updateUIOnResume() {
        // Buy and Rate are only ever hidden here, never shown. Owning the full product keeps both
        // hidden.
        if (ProdManager.hasFullProduct()) {
            this.bBuy.setVisibility(View.GONE);
            this.bRate.setVisibility(View.GONE);
        }
        refreshMenuItems();

        // The badge is recounted on every resume, so test-plan changes made in other screens show
        // up when the user returns.
        setBadgeNumber();

        // An expanded sheet is redrawn so the cart icon reflects a purchase made while away. The
        // null check guards the case where the behaviour was never set.
        if (this.bottomDrawerBehavior != null && this.bottomDrawerBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            showRecommendation(0);
        }


    }

    /**
     * Three separate slide-down animations are loaded, so each can have its own start offset.
     */
    private void applyViewAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_slide_down);
        Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_slide_down);
        Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_slide_down);

        // The final offsets are 0 ms for anim, 200 ms for anim1 and 300 ms for anim2. anim1 is
        // shared by Results and Stats, so they slide together.
        anim1.setStartOffset(100);
        anim1.setStartOffset(200);
        anim2.setStartOffset(300);

        rlTest.startAnimation(anim);
        rlResults.startAnimation(anim1);
        rlStats.startAnimation(anim1);
        if (!AppLib.HIDE_CHAMPIONSHIP) {
            rlChampionship.startAnimation(anim2);
        }
        if (rlApps != null) {
            rlApps.startAnimation(anim2);
        }
        // The Test Plan tile slides at once when theory is hidden. Otherwise it slides last, with
        // anim2, and Learn slides first.
        if (hideTheory()) {
            rlTestPlan.startAnimation(anim);
        } else {
            rlLearn.startAnimation(anim);
            rlTestPlan.startAnimation(anim2);
        }

    }


    /**
     * Getting the instance loads the analytics singleton. The launch time is stored and the launch
     * counter incremented after onCreate has already read the old count.
     */
    private void appLaunched() {
        //load singleton
        AnalyticsManager.getInstance();
        getPrefManager().setAppLastLaunchDateTime();
        getPrefManager().addLaunchedCount();
    }

    private void runOnceInThread() {
        // A new single-thread executor runs every step in the listed order on one worker thread.
        // The handler is bound to the main looper to post work back to the UI.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executorService.execute(() -> {

            NotificationPermissionManager.setNotificationsPreferencesSettings();

            LicenceManager.getInstance().checkLicenceInNeighbourApps();

            // pokus o konfiguraciu na pozadi, kym user spusti dolezite kroky
            FirebaseConfigManager.getInstance();

            ActivationKeyManager.getInstance().updateProduct();

            DBUpgradeData dbUpgradeData = new DBUpgradeData();
            dbUpgradeData.executeDataUpgrade();

            TestAggrInfo.fetchLastAggrInfoFromServer();

            // Both server-info callbacks are empty, so the outcome of synchronize() is not acted
            // on here.
            ServerInfoManager serverInfoManager = new ServerInfoManager(this);
            serverInfoManager.setOnServerInfoReceivedListener(new AbstractServerInfoManager.OnServerInfoReceivedListener() {
                @Override
                public void onReceived() {

                }

                @Override
                public void onError() {

                }
            });
            serverInfoManager.synchronize();

            DataSyncManager.getInstance().sync4ParentConnect();

            PurchaseManager.getInstance().storeQueuedPurchases();

            SoundPoolPlayer.getInstance().preLoadAll();

            // The posted runnable is empty, so nothing is updated on the UI thread after the
            // background work.
            handler.post(() -> {
                //UI  thread..
            });
        });
    }


    private void appLaunchedFirstTime() {
        showLanguageSelectionDialog();
    }

    private void setBadgeNumber() {

        // The DAO count runs on the calling thread, which is the main thread when called from
        // onResume.
        this.todayTestCount = new TestPlanTestDAO().getTests4TodayCount();

        badgeTestPlan.setBadgeCount(this.todayTestCount);

        // The badge shows only while a test is due today.
        badgeTestPlan.setVisibility(this.todayTestCount < 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void showLanguageSelectionDialog() {

        // The dialog appears only when the app declares supported languages, the device's original
        // locale language is not among them, and no app language has been chosen yet. The original
        // locale is used, not the current app language.
        LangManager langManager = LangManager.getInstance();

        String currentLang = LangManager.getOriginalLocale().getLanguage();
        if (AppLib.APP_ID.getSupportedLanguages() != null &&
                !langManager.isLanguageSupported(currentLang) &&
                !PrefManager.getInstance().isSetAppLanguage()) {
            super.showLanguageSelectionDialog();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded sheet instead of leaving the screen. In every other
        // state it falls through to the default behaviour.
        if (this.bottomDrawerBehavior != null &&
                this.bottomDrawerBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomDrawerBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
        // DataSyncManager is destroyed after either branch, including when back only collapses the
        // sheet.
        DataSyncManager.getInstance().destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so the self-reposting flip
        // runnable stops.
        flipCupHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns whether the Learn tile is hidden. When SHOW_THEORY_FOR_LANGUAGES is non-empty, a
     * language that is not listed always hides it. For example, with the list {"en"} and current
     * language "de" the result is true. A listed language hides it only when practicing is not
     * hidden and question-set learn text is off.
     */
    private boolean hideTheory() {

        if (AppLib.SHOW_THEORY_FOR_LANGUAGES.length > 0) {
            String currentLanguage = LangManager.getInstance().getCurrentLanguage();
            for (String lang : AppLib.SHOW_THEORY_FOR_LANGUAGES) {
                if (lang.equals(currentLanguage)) {
                    return !AppLib.HIDE_PRACTICING && !AppLib.SHOW_QUESTIONSET_LEARN_TEXT;
                }
            }
            return true;
        }
        // With an empty language list, theory is hidden exactly when practicing is hidden and
        // learn text is off.
        return AppLib.HIDE_PRACTICING && !AppLib.SHOW_QUESTIONSET_LEARN_TEXT;
    }

    private void showFirebaseMessagingToken() {

        // The FCM registration token is fetched asynchronously. A failure is logged as a warning
        // with its exception, and a success logs the token at debug level.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Firebase token", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        Log.d("Firebase token", task.getResult());

                    }
                });
    }

}
