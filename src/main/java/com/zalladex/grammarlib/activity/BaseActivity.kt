/*
 * Serves as the shared base for the app's screens. It pins each screen to the app's chosen
 * language, builds the options menu with search and overflow items, routes menu clicks to other
 * screens or dialogs, and drives the in-app purchase flow up to the buy or promo dialog. The
 * billing object lives in the companion, so once created it is shared by every screen and survives
 * screen restarts. Subclasses must call init() before the menu is built, because
 * onCreateOptionsMenu and setLanguageChange read activityLanguage, a lateinit that is set only
 * there. The buy flow runs from showUpSell to runOpenBuyDialog to showBuyDialog, which then picks
 * either a promo dialog or the standard one.
 */
package com.zalladex.grammarlib.activity

import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewConfiguration
import android.widget.AutoCompleteTextView
import android.widget.FilterQueryProvider
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.BaseContextWrappingDelegate
import androidx.appcompat.widget.SearchView

import com.amazon.device.iap.PurchasingService
import com.zalladex.grammarlib.AppLib
import com.zalladex.grammarlib.R
import com.zalladex.grammarlib.activity.apps.AppsActivity
import com.zalladex.grammarlib.activity.dialog.DialogBuy
import com.zalladex.grammarlib.activity.dialog.DialogFeedback
import com.zalladex.grammarlib.activity.dialog.DialogPromoImage
import com.zalladex.grammarlib.activity.dialog.DialogPromoXmas
import com.zalladex.grammarlib.activity.dialog.DialogReportBug
import com.zalladex.grammarlib.activity.dialog.DialogYesNo
import com.zalladex.grammarlib.activity.dialog.OnFragmentInteractionListener
import com.zalladex.grammarlib.activity.main.LanguageSelectionAdapter
import com.zalladex.grammarlib.activity.parentconnect.ParentConnectActivity
import com.zalladex.grammarlib.activity.preferences.PreferencesActivity
import com.zalladex.grammarlib.activity.search.SearchCursorAdapter
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity
import com.zalladex.grammarlib.config.ActivationKeyManager
import com.zalladex.grammarlib.config.AppStoreManager
import com.zalladex.grammarlib.config.Constants
import com.zalladex.grammarlib.config.ContentLoader
import com.zalladex.grammarlib.config.LangManager
import com.zalladex.grammarlib.config.LicenceManager
import com.zalladex.grammarlib.config.LogManager
import com.zalladex.grammarlib.config.NotificationPermissionManager
import com.zalladex.grammarlib.config.PrefManager
import com.zalladex.grammarlib.config.ProdManager
import com.zalladex.grammarlib.config.PromoManager
import com.zalladex.grammarlib.config.enums.EnumAppStores
import com.zalladex.grammarlib.config.enums.EnumApps
import com.zalladex.grammarlib.db.SearchDAO
import com.zalladex.grammarlib.inapp.InAppBilling
import com.zalladex.grammarlib.inapp.InAppBillingAmazon
import com.zalladex.grammarlib.inapp.InapFactory
import com.zalladex.grammarlib.lib.CommonDialogs
import com.zalladex.grammarlib.lib.Helper
import com.zalladex.grammarlib.lib.HttpHelper
import com.zalladex.grammarlib.lib.MyContextWrapper
import com.zalladex.grammarlib.model.Language
import com.zalladex.grammarlib.model.MyApp
import com.zalladex.grammarlib.model.MyAppXSell
import com.zalladex.grammarlib.model.Promo
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp
import com.zalladex.grammarlib.net.UtilsRestClient
import com.zalladex.grammarlib.net.msg.BugReportRequest
import com.toastfix.toastcompatwrapper.ToastHandler

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Locale

import okhttp3.Response

open class BaseActivity : AppCompatActivity(), OnFragmentInteractionListener {

    companion object {

        /**
         * Number of launched tests that a user who chose rate later must reach before
         * attemptShowAd gets past its check when not forced. With 4 launched it returns early;
         * with 5 it goes on.
         */
        private const val SHOW_AD_FOR_RATE_LATER_TESTS_LAUNCHED_CNT = 5
        /**
         * Delay in milliseconds before the upsell dialog opens when showUpSell is not triggered by
         * a click.
         */
        private const val DELAY_UPSELL_POPUP = 1000

        /**
         * Held in the companion so every screen shares one billing object. initInapp creates it
         * once; later calls only retry its setup or its product loading.
         */
        private var inapp: InAppBilling? = null
    }

    /**
     * Action bar captured in init(). refreshLocale and myActionBar depend on it, so using them
     * before init() throws or yields null.
     */
    private var ab: ActionBar? = null
    /**
     * Language this screen was built with. setLanguageChange compares it to the current language
     * to decide whether to restart. It is set only in init().
     */
    private lateinit var activityLanguage: String
    /**
     * Cross-sell apps from ContentLoader. The list stays null for the parent connect app or when
     * nothing is loaded, and the apps menu item is then hidden.
     */
    private var appList: MutableList<MyApp>? = null

    /**
     * Menu handed in by onCreateOptionsMenu or setMenu. getMenu returns it, and the menu helpers
     * assert that it is non-null.
     */
    protected var optionsMenu: Menu? = null

    /**
     * Built lazily by initSearch and reused across menu rebuilds, so the same DAO and suggestions
     * adapter survive invalidateOptionsMenu.
     */
    private var searchDAO: SearchDAO? = null
    /**
     * Its cursor is released in onDestroy by swapping in null.
     */
    private var searchCursorAdapter: SearchCursorAdapter? = null
    private lateinit var prefManager: PrefManager
    /**
     * Set only when this screen's initInapp call created the shared billing object.
     * onActivityResult and the Amazon user data retry in onResume check it, so a screen that
     * merely reused an existing object leaves it false.
     */
    private var isInapp = false
    /**
     * Whether the Amazon inventory should be fetched on the next onResume. It takes the
     * openBuyDialogAfterInappLoading argument when the billing object is created and is cleared
     * once used.
     */
    private var checkInventoryAmazon = false
    /**
     * Time of the last accepted menu click, taken from SystemClock.elapsedRealtime.
     * onOptionsItemSelected drops any click within 500 ms of it.
     */
    var mLastClickTime: Long = 0

    // With this flag we know if the activity is paused or not, so that we do not show cart dialog
    // if the activity is not in foreground
    private var isActivityPaused = false

    /**
     * Exposed as a plain Java field so subclasses and Java callers can read it directly; nothing
     * in this class reads it.
     */
    @JvmField protected var startWithPromo = false

    /**
     * Cached so that getDelegate hands out the same wrapping delegate on every call.
     */
    private var baseContextWrappingDelegate: BaseContextWrappingDelegate? = null

    /**
     * Wraps the default delegate on the first call and returns the cached wrapper afterwards, so
     * the framework talks to one delegate for the life of the screen.
     */
    override fun getDelegate(): AppCompatDelegate {
        var baseContextWrappingDelegate = this.baseContextWrappingDelegate
        if (baseContextWrappingDelegate == null) {
            baseContextWrappingDelegate = BaseContextWrappingDelegate(super.getDelegate())
            this.baseContextWrappingDelegate = baseContextWrappingDelegate
        }
        return baseContextWrappingDelegate
    }

    /**
     * Applies the app's own language to every configuration context the framework creates through
     * this screen. Resources resolved through that context then follow LangManager's current
     * language rather than the device locale.
     */
    override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        var ctx: Context = super.createConfigurationContext(overrideConfiguration)
        val lang: String = LangManager.getInstance().getCurrentLanguage()
        // Built from the bare language code, so for example "de" gives a locale with no country
        // part.
        val locale = Locale(lang)
        // Wrap the context with the app's current language
        ctx = MyContextWrapper.wrap(ctx, locale)
        return ctx
    }

    /**
     * Must run before the menu is built. It fills activityLanguage, the action bar reference and
     * prefManager, which later methods use without null checks. The cross-sell list is skipped
     * entirely for the parent connect app.
     */
    protected open fun init() {
        activityLanguage = LangManager.getInstance().getCurrentLanguage()
        ab = supportActionBar
        ab!!.setTitle(getString(R.string.app_name))
        // Done here so the overflow button shows even on devices that have a hardware menu key.
        makeActionOverflowMenuShown()
        prefManager = PrefManager.getInstance()
        if (AppLib.APP_ID != EnumApps.PARENT_CONNECT) {
            val apps: MyAppXSell? = ContentLoader.getApps()
            if (apps != null) {
                appList = apps.getApps()
            }
        }
    }

    /**
     * Re-reads the title string in the now current language and rebuilds the menu so its labels
     * follow too. It relies on ab, which init() sets.
     */
    open fun refreshLocale() {
        ab!!.setTitle(getString(R.string.app_name))
        invalidateOptionsMenu()
    }

    /**
     * Sets up the shared billing object or nudges an existing one along. A status above zero or
     * equal to -1 skips billing entirely; -2 first drops the owned product "pckg_1_key" and then
     * carries on. If no object exists, the factory makes one, and if the factory yields null,
     * isInapp stays false. For an existing object, an unfinished setup is restarted, and a
     * finished setup without products only reloads products.
     */
    protected open fun initInapp(openBuyDialogAfterInappLoading: Boolean) {
        val activationCodeStatus: Int = ActivationKeyManager.getInstance().getActivationKeyStatus()
        if (activationCodeStatus > 0 || activationCodeStatus == -1) {
            return
        } else if (activationCodeStatus == -2) {
            ProdManager.removeOwnedProduct("pckg_1_key")
        }
        if (inapp == null) {
            inapp = InapFactory.getInstance().getInapObject(this)
            if (inapp == null) {
                return
            }
            if (AppLib.APP_STORE == EnumAppStores.AMAZON) {
                // Remembered so that onResume can request purchases and product data while the
                // Amazon user data is still missing.
                this.checkInventoryAmazon = openBuyDialogAfterInappLoading
            }
            isInapp = true
        } else {
            // When setup is finished and products are already loaded, neither branch runs and
            // nothing happens.
            if (!inapp!!.isSetupFinished()) {
                inapp!!.initInapp()
            } else if (inapp!!.isSetupFinished() && !inapp!!.isProductsLoaded()) {
                inapp!!.loadProducts()
            }
        }
    }

    /**
     * Returns the shared companion object, so the result is null until some screen has run
     * initInapp successfully.
     */
    open fun getInappObject(): InAppBilling? {
        return inapp
    }

    protected open val myActionBar: ActionBar?
        protected get() = ab

    open fun getPrefManager(): PrefManager {
        return prefManager
    }

    /**
     * Purchase results are forwarded only when this screen created the billing object (isInapp),
     * so a screen that merely reused the object does not forward them.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (isInapp) {
            if (inapp != null) {
                inapp!!.handleActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Clears the paused flag first so a delayed buy dialog can show again. It then restarts the
     * screen if the language changed while the screen was away.
     */
    override fun onResume() {
        super.onResume()
        isActivityPaused = false
        setLanguageChange()

        // Amazon user data is requested again while it is still missing
        if (isInapp && inapp != null && AppLib.APP_STORE == EnumAppStores.AMAZON) {
            // The cast relies on the Amazon store always having an InAppBillingAmazon object. The
            // user data request repeats on every resume while that data is null.
            if ((inapp as InAppBillingAmazon?)!!.getUserIapData() == null) {
                PurchasingService.getUserData()
                // Inventory is fetched at most once per initInapp request, because the flag is
                // cleared before the calls.
                if (checkInventoryAmazon) {
                    checkInventoryAmazon = false
                    PurchasingService.getPurchaseUpdates(false)
                    // Product data is requested for every product code ProdManager lists; the set
                    // removes duplicates.
                    PurchasingService.getProductData(HashSet<String>(ProdManager.getAllProductList()))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // the search suggestions' cursor goes with the screen
        searchCursorAdapter?.changeCursor(null)
    }

    /**
     * Marks the screen as in the background so the delayed callback in runOpenBuyDialog skips
     * showing its dialog.
     */
    override fun onPause() {
        super.onPause()
        isActivityPaused = true
    }

    /**
     * Stores the menu before anything else, because every helper below reads it through getMenu.
     * The language check runs first so a screen whose language changed is finished and restarted.
     * Both menu resources are inflated into the same menu. Items are then hidden according to app
     * settings, the cross-sell list, the language and product ownership.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        setLanguageChange()
        val inflater: MenuInflater = getMenuInflater()
        inflater.inflate(R.menu.main, menu)
        inflater.inflate(R.menu.overflow, menu)

        val itemSupportUs = getMenu()!!.findItem(R.id.action_support_us)
        if (!AppLib.SHOW_SUPPORT_US) {
            itemSupportUs.setVisible(false)
        }

        // Get the SearchView and set the searchable configuration
        val itemSearch = getMenu()!!.findItem(R.id.action_search)
        // Runs after inflation because it looks up the search, share and remove-ads items in the
        // menu.
        initSearch()

        if (AppLib.APP_ID != EnumApps.PARENT_CONNECT) {
            val itemApps = getMenu()!!.findItem(R.id.action_apps)
            // The item is hidden when the list is null or empty; the second half of the condition
            // amounts to an empty list.
            if (appList == null || appList != null && appList!!.size < 1) {
                // Hiding the menu item
                itemApps.setVisible(false)
            }
        }
        if (AppLib.APP_ID != EnumApps.PARENT_CONNECT) {
            val itemParentConnect = getMenu()!!.findItem(R.id.action_connect_parent)

            // do not show parent connect for Korean and Japanese
            if (activityLanguage == "ja" || activityLanguage == "ko") {
                itemParentConnect.setVisible(false)
            }
        }

        // Removing all ads answer from menu if the user already has full prod
        if (ProdManager.hasFullProduct() && getMenu() != null) {
            // This item opens the upsell in onOptionsItemSelected, so it has no purpose once the
            // full product is owned.
            val itemAdsAnswer = getMenu()!!.findItem(R.id.action_pckg_500)
            itemAdsAnswer.setVisible(false)
        }

        return super.onCreateOptionsMenu(menu)
    }

    open fun refreshMenuItems() {
        invalidateOptionsMenu()
    }

    /**
     * Appends one menu item per cross-sell app. Each item uses its list index as the item id and
     * the app's icon name looked up as a drawable in this package; an unknown name yields id 0. It
     * asserts that appList and the menu are non-null.
     */
    private fun addAppsIntoMenu() {
        val groupId = 0
        val userOrder = 0
        var appIcon: String
        var appIconId: Int
        var item: MenuItem
        val size: Int = appList!!.size
        for (i in 0 until size) {
            val app: MyApp = appList!![i]
            appIcon = app.getIcon()
            appIconId = AppLib.getContext().getResources()
                .getIdentifier(appIcon, "drawable", AppLib.getContext().getPackageName())
            item = getMenu()!!.add(groupId, i, userOrder, app.getName())
            item.setIcon(appIconId)
        }
    }

    /**
     * The class name check limits the reflective call to MenuBuilder menus, whose hidden
     * setOptionalIconsVisible makes overflow items show their icons. Any reflection failure is
     * ignored, and the menu then shows without icons.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Displaying the icons
        if (menu != null) {
            if (menu.javaClass.getSimpleName().equals("MenuBuilder")) {
                try {
                    val m: Method = menu.javaClass.getDeclaredMethod(
                        "setOptionalIconsVisible",
                        java.lang.Boolean.TYPE
                    )
                    m.setAccessible(true)
                    m.invoke(menu, true)
                } catch (e: Exception) {
                }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Prevent the user from clicking again
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return false
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        val id: Int = item.getItemId()
        // Used to build the resource name "action_pckg_500", so the upsell branch is taken only
        // when that id exists in the app's resources.
        val demoProdId: Int = 500
        if (id == R.id.action_settings) {
            val intent = Intent(this, PreferencesActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            startActivityWithAnim(intent)
            return true
        }
        // This branch and those below fall through to the superclass call, so they return its
        // result instead of true.
        if (id == R.id.action_support_us) {
            val intent = Intent(this, SupportUsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            startActivityWithAnim(intent)
        } else if (id == android.R.id.home) {
            // back button
            finishWithAnim()
            return true
        } else if (idExists("action_pckg_" + demoProdId.toString(), "id")
            && id == R.id.action_pckg_500
        ) {
            showUpSell("", true)
        } else if (id == R.id.action_about_app) {
            openAppInfoDialog()
        } else if (id == R.id.action_apps) {
            val intent = Intent(this, AppsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            startActivityWithAnim(intent)
        } else if (id == R.id.action_share) {
            showShareDialog()
        } else if (id == R.id.action_report_bug) {
            showReportBugDialog(0, 0, null)
        } else if (id == R.id.action_rate_app) {
            getPrefManager().setRateUs(Constants.RATE_US_YES)
            // Recorded as rated before the store opens. This also stops attemptShowAd's unrated
            // check from returning early.
            AppStoreManager.openAppStore(this, getPackageName())
        } else if (id == R.id.action_connect_parent) {
            val intent = Intent(this, ParentConnectActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            startActivityWithAnim(intent)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type, so any positive id means
     * the resource exists.
     */
    private fun idExists(name: String, defType: String): Boolean {
        val id = resources.getIdentifier(name, defType, packageName)
        return id > 0
    }

    protected open fun getMenu(): Menu? {
        return optionsMenu
    }

    /**
     * Builds an HTML snippet with the name, version, contact, website and privacy link, and adds
     * the licence token only when one exists. If the package lookup fails, the content stays an
     * empty string and the dialog still opens.
     */
    open fun openAppInfoDialog() {
        val licToken = LicenceManager.getInstance().getLicTokenForDialog()
        var token = ""
        if (licToken != null) {
            token = "<br><br>LN:" + licToken
        }
        var content: String? = ""
        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            content = "<big><b>" + getString(R.string.app_name) + "</b></big>" +
                    "<br><small><i>" + getString(R.string.app_version) + ": " + pInfo.versionName + "</i></small>" +
                    "<br><br>" + getString(R.string.app_contact_us) + ": " + AppLib.COMPANY_EMAIL_ADDRESS +
                    "<br><br>" + getString(R.string.app_eductify_website) + ": " + AppLib.WWW_EDUCTIFY +
                    "<br><br>" + getString(R.string.app_privacy_policy) + ": " + AppLib.URL_PRIVACY_POLICY + token
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        CommonDialogs.openAppInfo(this, getString(R.string.app_info), content)
    }

    /**
     * Shown when products are still missing after the wait in runOpenBuyDialog. The message is
     * filled with the store name and the contact address.
     */
    protected open fun openProductsNotLoadedDialog() {
        CommonDialogs.openAppInfo(
            this,
            getString(R.string.msg_google_play_error),
            String.format(
                getString(R.string.msg_google_play_error_desc),
                AppLib.APP_STORE.getStoreName(),
                AppLib.COMPANY_EMAIL_ADDRESS
            )
        )
    }

    /**
     * Plays the forward transition right after starting, which is where the platform expects
     * overridePendingTransition to be called.
     */
    open fun startActivityWithAnim(intent: Intent?) {
        startActivity(intent)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    open fun startActivityForResultWithAnim(intent: Intent?, requestCode: Int) {
        startActivityForResult(intent, requestCode)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    /**
     * The back key goes through finishWithAnim so that leaving always plays the back transition.
     */
    override fun onBackPressed() {
        finishWithAnim()
    }

    /**
     * Finishes first and then sets the back transition, which is the order the platform expects
     * for an exit animation.
     */
    open fun finishWithAnim() {
        finish()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    /**
     * Forces the 3 dot overflow menu to be shown.
     */
    private fun makeActionOverflowMenuShown() {
        // Devices with a hardware menu key do not show the overflow menu; pretend there is no such key.
        try {
            val config: ViewConfiguration = ViewConfiguration.get(this)
            // Setting this hidden field to false on the configuration object makes the framework
            // treat the device as having no menu key. Any failure is ignored, leaving the default
            // behaviour.
            val menuKeyField: Field =
                ViewConfiguration::class.java.getDeclaredField("sHasPermanentMenuKey")
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true)
                menuKeyField.setBoolean(config, false)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Checks if the product is owned or not.
     * If not then opens upsell dialog
     *
     * @param productId
     * @return true if the product is missing
     */
    open fun checkProductAndOpenCart(productId: String?): Boolean {
        // While the app is temporarily unlocked, nothing is checked and the method returns false.
        // Otherwise the product counts as available when the id is null or empty, when the full
        // product is owned, or when this id is owned. A missing product returns true whether the
        // upsell opened or only the error toast showed. The id is trimmed of spaces and control
        // characters first.
        if (!AppLib.isTemporarilyUnlocked) {
            if (productId != null && !productId.equals("") && !ProdManager.hasFullProduct() && !ProdManager.hasProduct(
                    productId
                )
            ) {
                if (getInappObject() != null) {
                    showUpSell(productId.trim { it <= ' ' }, true)
                } else {
                    showMessage(getString(R.string.msg_inapp_error))
                }
                return true
            }
        }
        return false
    }

    /**
     * A click opens the dialog at once. Otherwise the call is posted on a handler for the current
     * thread's looper and opens after DELAY_UPSELL_POPUP, that is 1000 ms.
     */
    open fun showUpSell(paidProductCodeOfPreviousPackage: String?, hasUserClicked: Boolean) {
        if (hasUserClicked) {
            runOpenBuyDialog(paidProductCodeOfPreviousPackage, hasUserClicked)
        } else {
            // Not triggered by a click: open the dialog with a delay
            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    runOpenBuyDialog(paidProductCodeOfPreviousPackage, hasUserClicked)
                }
            }, DELAY_UPSELL_POPUP.toLong())
        }
    }

    /**
     * Takes one of two paths depending on whether prices are already stored. Without prices, only
     * clicks proceed: offline shows a toast, otherwise billing starts with the inventory flag on
     * and the outcome is checked after 2500 ms. With prices, other stores open the dialog
     * directly, while the Amazon store needs a billing object whose setup has finished. Failure
     * toasts appear only for clicks.
     */
    private fun runOpenBuyDialog(
        paidProductCodeOfPreviousPackage: String?,
        hasUserClicked: Boolean
    ) {
        if (!prefManager.hasProductsSet()) {
            if (!hasUserClicked) {
                // Not interested in popup if it is not triggered by click
                return
            }
            val connected: Boolean = HttpHelper.isConnected(this)
            // The status strings are captured before initInapp runs, so the log line reflects the
            // state at the moment of the click.
            val strIsConnected = if (HttpHelper.isConnected(this)) "yes" else "no"
            val isInappSetupFinished: String =
                if (inapp != null && inapp!!.isSetupFinished()) "yes" else "no"
            if (!connected) {
                showMessage(getString(R.string.msg_no_net))
                return
            }
            initInapp(true)
            val handler = Handler()
            handler.postDelayed({
                // The paused flag is read when the callback fires, so leaving the screen during
                // the wait suppresses both dialogs and the log line.
                if (isActivityPaused) {
                    // Do nothing, as the dialog should not be shown
                } else if (prefManager.hasProductsSet()) {
                    showBuyDialog(paidProductCodeOfPreviousPackage)
                } else {
                    openProductsNotLoadedDialog()
                    LogManager.getInstance()
                        .log("Products not loaded yet, connected: $strIsConnected inapp status:$isInappSetupFinished")
                }
            }, 2500)
        } else {
            if (AppLib.APP_STORE == EnumAppStores.AMAZON) {
                if (inapp == null) {
                    if (hasUserClicked) showMessage(getString(R.string.msg_inapp_error))
                } else if (!inapp!!.isSetupFinished()) {
                    if (hasUserClicked) showMessage("User not found. You must be logged in to purchase.")
                } else {
                    showBuyDialog(paidProductCodeOfPreviousPackage)
                }
            } else {
                showBuyDialog(paidProductCodeOfPreviousPackage)
            }
        }
    }

    /**
     * A promo takes priority over the standard dialog whenever PromoManager returns one. A screen
     * that is finishing shows neither.
     */
    protected open fun showBuyDialog(paidProductCode: String?) {

        // Check if there is promo
        val promo: Promo? = PromoManager.getInstance().getPromo()
        if (isFinishing()) {
            return
        }
        if (promo != null) {
            showPromo(promo)
        } else {
            showUpSellStandard(paidProductCode)
        }
    }

    /**
     * Opens the buy dialog with standard prices. A button press buys only when billing setup has
     * finished, and the dialog closes either way.
     */
    protected open fun showUpSellStandard(paidProductCode: String?) {
        val dialog = DialogBuy(this, R.style.MyDialogBuy)
        dialog.setStandardPriceButtons()
        dialog.setOnButtonClickListener(object : DialogBuy.OnButtonClickListener {
                    override fun OnButtonClick(productId: String?) {
                    // The null-safe calls mean that a missing billing object just closes the
                    // dialog without buying.
                    if (productId != null && inapp?.isSetupFinished() == true) {
                        inapp?.buyClick(productId)
                    }
                    dialog.dismiss()
                }
            }
        )
        dialog.show()
    }

    /**
     * The promo code "xmas" selects its own dialog; any other promo uses the image dialog with the
     * background resource the promo supplies. Click handling matches showUpSellStandard.
     */
    private fun showPromo(promo: Promo) {
        val dialog: DialogBuy
        if (promo.getPromoCode().equals("xmas")) {
            dialog = DialogPromoXmas(this, promo)
        } else {
            val backgroundId: Int = promo.getPromoBackgroundResource()
            dialog = DialogPromoImage(this, promo, backgroundId)
        }
        dialog.setOnButtonClickListener(object : DialogBuy.OnButtonClickListener {
                override fun OnButtonClick(productId: String?) {
                    if (productId != null && inapp?.isSetupFinished() == true) {
                        inapp?.buyClick(productId)
                    }
                    dialog.dismiss()
                }
            }
        )
        dialog.show()
    }

    /**
     * Compares the language this screen was built with to the current one. On a mismatch it
     * reloads the language data, finishes this instance and starts it again with the same intent,
     * so the new instance runs init() with the new language. It is called from onResume,
     * onCreateOptionsMenu and the language dialog.
     */
    open fun setLanguageChange() {
        val currentLanguage = LangManager.getInstance().getCurrentLanguage()
        if (activityLanguage != currentLanguage) {
            // Loading language
            LangManager.getInstance().invalidate()

            // Restart activity
            val intentRestart = intent
            finish()
            startActivity(intentRestart)
        }
    }

    /**
     * The share link is the store's share prefix plus the package name, and the message text ends
     * with that link after a blank line.
     */
    open fun showShareDialog() {
        val shareUri: Uri = Uri.parse(AppStoreManager.getAppShareLink() + packageName)
        val subject = String.format(getString(R.string.share_app_subject), getString(R.string.app_name))
        val text = getString(R.string.share_app_text) + "\n\n" + shareUri.toString()
        CommonDialogs.openShareDialog(
            this, shareUri.toString(), getString(R.string.share_app_dialog_name),
            subject, text
        )
    }

    /**
     * The three arguments tie the report to the question on screen; the menu entry passes 0, 0 and
     * null. Only a yes press sends the description, the server response is ignored, and the dialog
     * closes either way.
     */
    open fun showReportBugDialog(questionId: Int, prevQuestionId: Int, lastUsersChoice: String?) {
        val dialog: DialogReportBug = DialogReportBug(
            this,
            getString(R.string.action_report_bug),
            getString(R.string.bug_report), R.drawable.bug
        )
        dialog.setOnButtonClickListener(object : DialogYesNo.OnButtonClickListener {
                override fun OnButtonClick(isYesPressed: Boolean) {
                    if (isYesPressed) {
                        val bugDescription: String? = dialog.getBugDescription()
                        val client = UtilsRestClient(this@BaseActivity)
                        client.setOnResponseRetrievedListener(object : AbstractRestClientOKHttp.OnResponseRetrievedListener {
                                override fun onResponse(success: Boolean, content: String?, response: Response?) {

                                }
                            }
                        )
                        client.reportBug(
                            BugReportRequest(
                                questionId,
                                bugDescription,
                                "",
                                prevQuestionId,
                                lastUsersChoice
                            )
                        )
                    }
                    dialog.dismiss()
                }
            }
        )
        dialog.show()
    }

    /**
     * After every configuration change, LangManager's no-argument setCurrentLanguage runs, so the
     * next setLanguageChange check compares against its updated value.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LangManager.getInstance().setCurrentLanguage()
    }

    open fun getActivityLanguage(): String {
        return activityLanguage
    }

    /**
     * Shown only when at least two languages exist, and picking the current language does nothing.
     * Otherwise the order matters: save the choice, switch LangManager, refresh the title, drop
     * cached content and rebuild the search table in the new language. The screen then restarts
     * through setLanguageChange, which now sees a mismatch.
     */
    protected open fun showLanguageSelectionDialog() {
        val languages: Array<Language>? = LangManager.getInstance().getLanguageObjArray(this)
        if (languages != null && languages.size >= 2) {
            val adapter = LanguageSelectionAdapter(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                languages
            )
            Helper.getAlertDialogBuider(this)
                .setTitle(getString(R.string.t_select_language))
                .setNegativeButton(
                    getString(R.string.b_cancel),
                    object : DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                        }
                    })
                .setAdapter(adapter, object : DialogInterface.OnClickListener{

                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // which is the tapped row's position, so it indexes the same array the
                        // adapter displays.
                        val lang: String = languages[which].getId()
                        val langManager = LangManager.getInstance()
                        if (!langManager.getCurrentLanguage().equals(lang)) {
                            // save the new language code to the sharedprefs
                            PrefManager.getInstance().setAppLanguage(lang)
                            langManager.setCurrentLanguage(lang)
                            // Refresh title of the action bar
                            refreshLocale()

                            // Invalidate loaded contents and fill the search table in the new language
                            ContentLoader.invalidate()
                            SearchDAO().recreateTable(this@BaseActivity)

                            // Change language and restart the activity
                            setLanguageChange()
                        }
                    }
                })
                .show()
        }
    }

    /**
     * Synchronized so that concurrent callers run the checks one at a time. Full-product owners
     * return at once. Without forceShow, unrated users and rate-later users below the test count
     * also stop here. For example, rate later with 3 tests returns early, and with 6 tests it goes
     * on.
     */
    @Synchronized
    protected open fun attemptShowAd(forceShow: Boolean) {

        // If the user has full prod, return without showing ad
        if (ProdManager.hasFullProduct()) {
            return
        }
        val dlgRateUs: Int = getPrefManager().getRateUs()
        val testsLaunchedCount: Int = getPrefManager().getTestsLaunchedCount()

        // We should not show ad if forceShow is false and either
        // - user has not rated yet, or
        // - user has selected Rate later but the number of exam launched is less than the limit
        if (!forceShow && (dlgRateUs == Constants.RATE_US_UNRATED ||
                    dlgRateUs == Constants.RATE_US_LATER && testsLaunchedCount < SHOW_AD_FOR_RATE_LATER_TESTS_LAUNCHED_CNT)
        ) {
            return
        }
    }

    /**
     * Receives messages from fragments. Only the parent connect dialog tag is matched, and it
     * triggers no action.
     */
    override fun onFragmentMessage(tag: String, msg: Any?) {
        if (tag.equals("tag_dialog_parent_connect")) {
        }
    }

    /**
     * Lets a subclass or fragment supply the menu that getMenu and the menu helpers will use.
     */
    open fun setMenu(menu: Menu) {
        optionsMenu = menu
    }

    /**
     * Sends feedback only for a yes press with more than five characters; for example, "great",
     * which has five characters, is dropped. It goes through the bug report call with question ids
     * of 0 and a "feedback: " prefix, and the server response is ignored.
     */
    open fun showFeedbackDialog() {
        // Open feedback dialog
        val dialog = DialogFeedback(
            this,
            getString(R.string.action_feedback), getString(R.string.t_feedback), R.drawable.feedback
        )
        dialog.setOnButtonClickListener(object : DialogYesNo.OnButtonClickListener {
                override fun OnButtonClick(isYesPressed: Boolean) {
                    if (isYesPressed) {
                        val feedback: String? = dialog.getFeedback()
                        if (feedback != null && feedback.length > 5) {
                            val fullMessage = "feedback: $feedback"
                            val client = UtilsRestClient(this@BaseActivity)
                            client.setOnResponseRetrievedListener(object : AbstractRestClientOKHttp.OnResponseRetrievedListener {
                                    override fun onResponse(
                                        success: Boolean,
                                        content: String?,
                                        response: Response?
                                    ) {
                                    }
                                }
                            )
                            client.reportBug(BugReportRequest(0, fullMessage, "", 0, null))
                        }
                    }
                    dialog.dismiss()
                }
            }
        )
        dialog.show()
    }

    /**
     * Skips the toast while the screen is finishing, and shows it through ToastHandler rather than
     * Toast directly.
     */
    private fun showMessage(text: String) {
        if (isFinishing()) {
            return
        }
        ToastHandler.showToast(this, text, Toast.LENGTH_SHORT)
    }

    /**
     * Wires the action bar SearchView to the suggestion adapter. The DAO and adapter are created
     * once, starting from an empty-query cursor, and each typed change re-queries through the
     * filter provider; a null constraint yields a null cursor. While search is expanded, the
     * remove-ads and share items move to the overflow, and collapsing rebuilds the menu to restore
     * them.
     */
    private fun initSearch() {

        // Both items are looked up before the listeners are set and are captured by the expand
        // listener. The lookups assert that the menu is non-null.
        val itemRemoveAds = getMenu()!!.findItem(R.id.action_pckg_500)
        val itemShare = getMenu()!!.findItem(R.id.action_share)

        // Get the SearchView and set the searchable configuration
        val itemSearch = getMenu()!!.findItem(R.id.action_search)
        val searchManager: SearchManager =
            getSystemService(Context.SEARCH_SERVICE) as SearchManager
        var searchView: SearchView? = null
        if (itemSearch != null) {
            searchView = itemSearch.getActionView() as SearchView?
        }
        if (searchView != null) {

            // Adapter cursor for autocomplete
            if (searchDAO == null) {
                searchDAO = SearchDAO()
            }
            if (searchCursorAdapter == null) {
                // The full-product flag is read only once, when the adapter is first created.
                searchCursorAdapter = SearchCursorAdapter(
                    this, searchDAO!!.search(""),
                    ProdManager.hasFullProduct()
                )
                searchCursorAdapter!!.setFilterQueryProvider(object : FilterQueryProvider {
                        override fun runQuery(constraint: CharSequence?): Cursor? {
                            if (constraint != null) {
                                return searchDAO!!.search(constraint.toString())
                            }
                            return null
                        }
                    }
                )
            }

            // Search settings
            searchView.setSubmitButtonEnabled(false)
            searchView.setSuggestionsAdapter(searchCursorAdapter)
            searchView.setIconifiedByDefault(false)

            // Int.MAX_VALUE removes the width cap so the field can span the action bar.
            searchView.setMaxWidth(Int.MAX_VALUE)
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        // Filtering runs the FilterQueryProvider above off the main thread and
                        // swaps in the new cursor. Returning true marks the change as handled.
                        searchCursorAdapter!!.getFilter().filter(newText)
                        searchCursorAdapter!!.notifyDataSetChanged()
                        return true
                    }
                }
            )

            // This is the search editbox found in the app bar
            val searchEditText =
                searchView.findViewById<AutoCompleteTextView>(R.id.search_src_text)
            if (searchEditText != null) {
                // Suggestions appear after one typed character instead of the default two.
                searchEditText.setThreshold(1)
                searchEditText.setDropDownBackgroundResource(R.drawable.rounded_layout)
            }
            itemSearch.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                        // Moving these items into the overflow frees space for the expanded search
                        // field.
                        itemRemoveAds.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                        itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                        return true
                    }

                    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                        // Rebuilding the menu restores the items' show-as-action settings from the
                        // menu resources and runs initSearch again.
                        invalidateOptionsMenu()
                        return true
                    }
                }
            )
        }
    }

    /**
     * Passes permission results on to NotificationPermissionManager after the default handling.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        NotificationPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
