/*
 * Shows the app's settings screen: the activity fills its whole content area with
 * SettingsFragment, which inflates the preference XML itself in onCreate, registers itself as
 * change listener on the editable entries and seeds their state from PrefManager. Every change
 * passes through onPreferenceChange, which writes the value to PrefManager or to the user record
 * and then refreshes the summaries. A language change also clears and rebuilds the preference
 * tree, invalidates cached content and grades and recreates the search table. The activation key
 * and grading system entries open their own dialog fragments, and the notification time entry
 * opens a time picker that resets the alarm.
 */
package com.zalladex.grammarlib.activity.preferences;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.core.app.NotificationEventReceiver;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.SearchDAO;
import com.zalladex.grammarlib.model.User;

public class PreferencesActivity extends BaseActivity {
    /**
     * Tag under which onDisplayPreferenceDialog adds its custom dialog fragments to the fragment
     * manager.
     */
    private static String FRAGMENT_TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

    // keys
    private static String primaryKey = "FE2153AC";
    private static String backupKey = "A56D7889";
    /**
     * Static accessors that hand back the two stored strings unchanged, so no activity instance is
     * needed to read them.
     */
    public static String getP1() {
        return primaryKey;
    }
    public static String getPb(){
        return backupKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        // Display the fragment as the main content.
        SettingsFragment preferencesFragment = new SettingsFragment();
        // Replacing android.R.id.content makes the fragment the entire view, so no setContentView
        // call is needed; each onCreate, including one after recreation, commits a fresh fragment
        // over any existing one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, preferencesFragment)
                .commit();
    }

    /**
     * The preference tree is built in onCreate through buildPreferenceView rather than in
     * onCreatePreferences, so it can be cleared and built again when the language changes.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
        PreferenceScreen prefScreen;
        PreferenceCategory catApp;
        ListPreference appLanguage;
        EditTextPreference editCity, editNickname;
        /**
         * Taken once when the fragment is constructed and used for every read and write of stored
         * settings.
         */
        PrefManager prefMan = PrefManager.getInstance();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before refresh, because refresh reads editNickname and appLanguage, which
            // only buildPreferenceView assigns.
            buildPreferenceView();
            refresh();
        }

        // preferences are added in buildPreferenceView
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Dispatch by preference key; a key not matched below still reaches refresh and is
            // accepted.
            if (preference.getKey().equals("app_language")) {
                // get selected language
                prefMan.setAppLanguage((String) newValue);
                // The new language is saved before the comparison, so PrefManager already holds it
                // when setCurrentLanguage runs; choosing the language the activity already uses
                // skips the whole reload.
                String selectedLang = (String) newValue;

                // reload content if language changed
                if (!((BaseActivity) getActivity()).getActivityLanguage().equals(selectedLang)) {
                    // set locale & display hierarchy
                    LangManager.getInstance().setCurrentLanguage();
                    // Without removeAll, the second addPreferencesFromResource would add the XML's
                    // preferences beside the old ones; rebuilding after setCurrentLanguage
                    // inflates the titles again after the switch.
                    prefScreen.removeAll();
                    buildPreferenceView();

                    // refresh activity locale and content
                    ((BaseActivity) getActivity()).refreshLocale();
                    // Cached content and grades are reset so they load again for the newly
                    // selected language.
                    ContentLoader.invalidate();
                    GradeManager.invalidate();
                    // recreate db table with latest language
                    new SearchDAO().recreateTable(getContext());
                }
            } else if (preference.getKey().equals("nickname")) {
                // The nickname is kept on the user record, which is persisted at once; refresh
                // then shows it as the summary.
                User u = AppLib.getUser_2();
                u.setNick((String) newValue);
                u.persist();
            } else if (preference.getKey().equals("notification_testplan_today_tests")) {
                // Checkbox changes arrive as Boolean and are unboxed here; the permission check
                // runs after both enabling and disabling.
                prefMan.setNotificationTestPlanTodayTestsEnabled((boolean) newValue);
                NotificationPermissionManager.showRelevantDialogIfPermissionNotEnabled(getActivity());
            } else if (preference.getKey().equals("recommendation_notification_enabled")) {
                prefMan.setRecommendationNotificationEnabled((boolean) newValue);
                NotificationPermissionManager.showRelevantDialogIfPermissionNotEnabled(getActivity());
            } else if (preference.getKey().equals("app_sounds")) {
                prefMan.setAppSoundsEnabled((boolean) newValue);
            } else if (preference.getKey().equals("recommendation_popup_enabled")) {
                prefMan.setRecommendationPopupEnabled((boolean) newValue);
            } else if (preference.getKey().equals("hide_completed_plans")) {
                prefMan.setHideCompletedPlansEnabled((boolean) newValue);
            }
            refresh();
            // Returning true lets the preference accept the new value; refresh has already updated
            // the summaries.
            return true;
        }

        // click on preference dialog
        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // PreferenceActivationKey and PreferenceGradingSystem get custom dialogs; all other
            // dialog preferences fall back to the default handling.
            DialogFragment f = null;
            if (preference instanceof PreferenceActivationKey) {
                f = PreferenceActivationKeyFragment.newInstance(preference.getKey());
            } else if (preference instanceof PreferenceGradingSystem) {
                f = PreferenceGradingSystemFragment.newInstance(preference.getKey());
            }
            if (f != null) {
                // Setting this fragment as target lets the dialog fragment reach back to it once
                // it is shown.
                f.setTargetFragment(this, 0);
                f.show(getFragmentManager(), FRAGMENT_TAG);
            } else {
                // Any other dialog preference, such as the nickname text entry, uses the library's
                // default dialog.
                super.onDisplayPreferenceDialog(preference);
            }
        }

        /**
         * Runs on create and again after each language change; each run reassigns the fields and
         * registers this fragment as listener again on the new preference objects.
         */
        private void buildPreferenceView() {
            // build preference main screen
            addPreferencesFromResource(R.xml.preferences);
            prefScreen = (PreferenceScreen) findPreference("pref_screen"); //refers to <PreferenceScreen android:key="pref_screen"> in preferences.xml

            // preference category (to manage hidden preferences)
            catApp = (PreferenceCategory) findPreference("app_category");

            // preference nick name
            editNickname = (EditTextPreference) findPreference("nickname");
            editNickname.setOnPreferenceChangeListener(this);
            // today test in notfication panel
            CheckBoxPreference notifications = (CheckBoxPreference) findPreference("notification_testplan_today_tests");
            notifications.setOnPreferenceChangeListener(this);
            // The checked state comes from PrefManager, so what the screen shows follows
            // PrefManager rather than the preference's own stored value.
            notifications.setChecked(prefMan.isNotificationTestPlanTodayTestsEnabled());
            CheckBoxPreference recommendationPopup = (CheckBoxPreference) findPreference("recommendation_popup_enabled");
            recommendationPopup.setOnPreferenceChangeListener(this);
            recommendationPopup.setChecked(prefMan.isRecommendationPopupEnabled());
            CheckBoxPreference recommendationNotification = (CheckBoxPreference) findPreference("recommendation_notification_enabled");
            recommendationNotification.setOnPreferenceChangeListener(this);
            recommendationNotification.setChecked(prefMan.isRecommendationNotificationEnabled());
            // sounds
            CheckBoxPreference sounds = (CheckBoxPreference) findPreference("app_sounds");
            sounds.setOnPreferenceChangeListener(this);
            sounds.setChecked(prefMan.isAppSoundsEnabled());
            // app language
            appLanguage = (ListPreference) findPreference("app_language");
            appLanguage.setOnPreferenceChangeListener(this);
            String[] values = AppLib.APP_ID.getSupportedLanguages();
            // With zero or one supported language the entry is removed from its category; setValue
            // below still runs on the removed preference.
            if (values == null || values.length < 2) {  // remove the language preference when there is only 1 or less language
                catApp.removePreference(appLanguage);
            } else {
                // Entries are display names built from the codes in the same order, so entries[i]
                // labels values[i]; for two codes, two names are shown and the chosen code is what
                // onPreferenceChange receives.
                String[] entries = new String[values.length];
                for (int i = 0; i < values.length; i++) {
                    entries[i] = LangManager.getInstance().getLanguageName(getContext(), values[i]);
                }
                appLanguage.setEntries(entries);
                appLanguage.setEntryValues(values);
            }
            appLanguage.setValue(prefMan.getAppLanguage());

            // activation key
            ActivationKeyManager akm = ActivationKeyManager.getInstance();
            PreferenceActivationKey prefActKey = (PreferenceActivationKey) findPreference("pref_activation_key");
            if (akm.getActivationKey() != null) {
                // With a stored key, the masked key becomes the title and the summary depends on
                // the status.
                prefActKey.setTitle(PreferenceActivationKeyFragment.getMaskedKey(akm.getActivationKey().getKey()));
                int key_status = akm.getActivationKeyStatus();
                // Status 2 shows the no-expiration text, any other positive status shows the
                // expiration date, and zero or below shows the expired text followed by the same
                // date.
                if (key_status > 0) {
                    if (key_status == 2) {
                        prefActKey.setSummary(getString(R.string.t_activation_key_no_expiration));
                    } else {
                        prefActKey.setSummary(getString(R.string.t_activation_key_expiration) + ": " + akm.getActivationKeySoftExpirationDate());
                    }
                } else {
                    prefActKey.setSummary(getString(R.string.t_activation_key_expired) + ": " + akm.getActivationKeySoftExpirationDate());
                }
            } else {
                // Without a stored key, the title only invites the user to enter one and no
                // summary is set.
                prefActKey.setTitle(R.string.b_enter_activation_key);
            }

            // notification timer
            Preference prefNotificationTimer = findPreference("notification_timer");
            prefNotificationTimer.setTitle(R.string.pref_notification_time);
            prefNotificationTimer.setSummary(R.string.pref_notification_time_descr);
            // A click listener is used instead of a change listener, since this entry stores no
            // value of its own and saves the time through PrefManager.
            prefNotificationTimer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final PrefManager prefManager = PrefManager.getInstance();

                    // The picker opens preset to the stored hour and minute.
                    int hour = prefManager.getNotificationTimerHour();
                    int minute = prefManager.getNotificationTimerMinute();

                    // The final false argument makes the picker use a 12-hour display.
                    TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int hour, int min) {
                            prefManager.setNotificationTimerHour(hour);
                            prefManager.setNotificationTimerMinute(min);
                            // The alarm is set up again only after both hour and minute have been
                            // saved.
                            NotificationEventReceiver.setupAlarm(AppLib.getContext());
                        }
                    }, hour, minute, false);
                    mTimePicker.show();

                    // Returning false leaves the click unconsumed for any default handling of the
                    // preference.
                    return false;
                }
            });
            // hide completed plans
            CheckBoxPreference hideCompletedPlans = (CheckBoxPreference) findPreference("hide_completed_plans");
            hideCompletedPlans.setOnPreferenceChangeListener(this);
            hideCompletedPlans.setChecked(prefMan.isHideCompletedPlansEnabled());
        }

        /**
         * Updates summaries only: the nickname summary is set only when a nickname exists, and the
         * language summary only when an app language has been stored.
         */
        private void refresh() {
            // nick name
            User u = AppLib.getUser_2();
            if (u.getNick() != null) {
                editNickname.setSummary(u.getNick());
            }
            // app language
            if (prefMan.isSetAppLanguage()) {
                appLanguage.setSummary(LangManager.getInstance().getCurrenLanguageName(getContext()));
            }
        }
    }
}
