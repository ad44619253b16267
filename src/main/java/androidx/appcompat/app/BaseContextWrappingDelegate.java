/*
 * Decorates an AppCompatDelegate by forwarding each call unchanged to the wrapped delegate. The
 * one exception is attachBaseContext2, whose result goes through wrap to get a context built with
 * the locale from LangManager. The activity must use the context returned by attachBaseContext2
 * for the language to apply. onCreate puts the wrapper in place of the wrapped delegate in the
 * static list of active delegates, and onDestroy takes it out again. This registration is the only
 * state the wrapper touches besides its one field.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.MyContextWrapper;

import java.util.Locale;

/**
 * Wraps the delegate of an activity and forwards every call to it. Only the base context is
 * changed: it gets the app's language, so the activity's resources follow the language chosen in
 * the app instead of the system one. It lives in this package because the constructor of
 * AppCompatDelegate and the list of active delegates are package-private.
 */
public class BaseContextWrappingDelegate extends AppCompatDelegate {

    /**
     * The delegate that does the real work; the wrapper holds no other state, so everything except
     * the locale of the base context comes from it.
     */
    private final AppCompatDelegate superDelegate;

    public BaseContextWrappingDelegate(AppCompatDelegate superDelegate) {
        this.superDelegate = superDelegate;
    }

    @Override
    public ActionBar getSupportActionBar() {
        return superDelegate.getSupportActionBar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        superDelegate.setSupportActionBar(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return superDelegate.getMenuInflater();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The wrapped delegate's onCreate runs before the list is edited, so any registration it
        // makes there is already in place when the removal below undoes it.
        superDelegate.onCreate(savedInstanceState);
        // The wrapper takes the place of the wrapped delegate among the active ones, so that
        // night mode changes reach the activity through it
        removeActivityDelegate(superDelegate);
        // After this the list holds the wrapper for this activity, so calls made through the list,
        // such as applyDayNight, pass through the wrapper and are forwarded below.
        addActiveDelegate(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        superDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        superDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        superDelegate.onStart();
    }

    @Override
    public void onStop() {
        superDelegate.onStop();
    }

    @Override
    public void onPostResume() {
        superDelegate.onPostResume();
    }

    @Override
    public void setTheme(int themeResId) {
        superDelegate.setTheme(themeResId);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return superDelegate.findViewById(id);
    }

    @Override
    public void setContentView(View v) {
        superDelegate.setContentView(v);
    }

    @Override
    public void setContentView(int resId) {
        superDelegate.setContentView(resId);
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams lp) {
        superDelegate.setContentView(v, lp);
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams lp) {
        superDelegate.addContentView(v, lp);
    }

    @Override
    public void attachBaseContext(Context context) {
        // The older entry point is forwarded without any locale change; only attachBaseContext2
        // applies the app language.
        superDelegate.attachBaseContext(context);
    }

    @Override
    public Context attachBaseContext2(Context context) {
        // The locale is applied to the context the wrapped delegate returns, so its changes to the
        // context are kept and the app language is added on top of them.
        return wrap(superDelegate.attachBaseContext2(context));
    }

    @Override
    public void setTitle(CharSequence title) {
        superDelegate.setTitle(title);
    }

    @Override
    public void invalidateOptionsMenu() {
        superDelegate.invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        superDelegate.onDestroy();
        // Unregisters the wrapper after the wrapped delegate has finished its own teardown,
        // mirroring onCreate, so the static list does not keep a reference to this destroyed
        // activity's delegate.
        removeActivityDelegate(this);
    }

    @Override
    public ActionBarDrawerToggle.Delegate getDrawerToggleDelegate() {
        return superDelegate.getDrawerToggleDelegate();
    }

    @Override
    public boolean requestWindowFeature(int featureId) {
        return superDelegate.requestWindowFeature(featureId);
    }

    @Override
    public boolean hasWindowFeature(int featureId) {
        return superDelegate.hasWindowFeature(featureId);
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        return superDelegate.startSupportActionMode(callback);
    }

    @Override
    public void installViewFactory() {
        superDelegate.installViewFactory();
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        return superDelegate.createView(parent, name, context, attrs);
    }

    @Override
    public void setHandleNativeActionModesEnabled(boolean enabled) {
        superDelegate.setHandleNativeActionModesEnabled(enabled);
    }

    @Override
    public boolean isHandleNativeActionModesEnabled() {
        return superDelegate.isHandleNativeActionModesEnabled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        superDelegate.onSaveInstanceState(outState);
    }

    /**
     * Night mode calls reach the real delegate only through these forwards, including calls that
     * find the wrapper in the active list.
     */
    @Override
    public boolean applyDayNight() {
        return superDelegate.applyDayNight();
    }

    @Override
    public void setLocalNightMode(int mode) {
        superDelegate.setLocalNightMode(mode);
    }

    @Override
    public int getLocalNightMode() {
        return superDelegate.getLocalNightMode();
    }

    /**
     * Gives the context the language the app currently uses
     */
    private Context wrap(Context context) {
        // The language code from LangManager becomes a Locale with a language and no country, for
        // example "cs" gives the Czech language with an empty country.
        Locale locale = new Locale(LangManager.getInstance().getCurrentLanguage());
        return MyContextWrapper.wrap(context, locale);
    }
}
