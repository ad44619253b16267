/*
 * Chooses and caches the app's content language and rewrites numbers in content text for the
 * device locale. A lazily created shared instance holds the current language code and a lazily
 * built map from code to display name. getCurrentLanguage resolves the code on first use, and
 * getContentFilesPath, isUSGrade and the name lookups build on it. The device locale is read once
 * into a static field, so getOriginalLocale and textFormat keep using the locale seen on the first
 * call. textFormat is static and converts numbers parsed in the content locale into the original
 * locale's format.
 */
package com.zalladex.grammarlib.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.VersionUtils;
import com.zalladex.grammarlib.model.Language;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LangManager {
    private static LangManager instance = null;
    /**
     * Null until the first getCurrentLanguage call or a setter call; while null, the next
     * getCurrentLanguage runs the full resolution.
     */
    private String currentLanguage;
    /**
     * Supported code to display name, built once by getLanguageMap; invalidate sets it back to
     * null so the next lookup rebuilds it.
     */
    private Map<String, String> languageMap;
    /**
     * Static, so one captured locale is shared by every caller, including the static textFormat.
     */
    private static Locale originalLocale;


    private LangManager(){};

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static LangManager getInstance(){
        if (instance == null) {
            instance = new LangManager();
        }
        return instance;
    }

    /**
     * Maps ten known codes to tests/<code>/ and any other code to the empty string, then uses that
     * folder only if its descriptor.json can be opened from assets. Example: "ja" with
     * tests/ja/descriptor.json present gives "tests/ja/". An unknown code probes "descriptor.json"
     * at the assets root and returns "" if it exists, else "tests/".
     */
    public String getContentFilesPath() {
        String langTestDir;
        switch(getCurrentLanguage()) {
            case "en": langTestDir = "tests/en/"; break;
            case "de": langTestDir = "tests/de/"; break;
            case "fr": langTestDir = "tests/fr/"; break;
            case "es": langTestDir = "tests/es/"; break;
            case "pt": langTestDir = "tests/pt/"; break;
            case "ja": langTestDir = "tests/ja/"; break;
            case "ko": langTestDir = "tests/ko/"; break;
            case "cs": langTestDir = "tests/cs/"; break;
            case "sk": langTestDir = "tests/sk/"; break;
            case "pl": langTestDir = "tests/pl/"; break;
            default:
                langTestDir = "";
        }

        String assetsSubdir = "tests/";
        try {
            AssetManager assetManager = AppLib.getContext().getAssets();
            String filePath = langTestDir+"descriptor.json";
            // The stream is opened only to test that the file exists and is closed at once; an
            // IOException leaves assetsSubdir at "tests/".
            InputStream descriptor = assetManager.open(filePath);
            descriptor.close();
            assetsSubdir = langTestDir;
        } catch (IOException e) {
            // directory does not exist, fall back to the default tests directory
        }
        return assetsSubdir;
    }

    /**
     * Builds the map on the first call only. Resource codes are paired with names by position,
     * then only the supported codes are kept. A supported code missing from the resource array
     * maps to null, and a null supported list gives an empty map.
     */
    public Map<String, String> getLanguageMap(Context context){
        if (languageMap == null) {
            String[] langChars = AppLib.APP_ID.getSupportedLanguages();
            languageMap = new HashMap<>();

            Map<String, String> map = new HashMap<>();
            // Both arrays are read with the same index, so nameArray must be at least as long as
            // indexArray and in the same order.
            String[] indexArray = context.getResources().getStringArray(R.array.listArrayLanguageIndex);
            String[] nameArray = context.getResources().getStringArray(R.array.listArrayLanguage);
            for (int i = 0; i < indexArray.length; i++){
                map.put(indexArray[i], nameArray[i]);
            }
            for (String langChar: langChars != null ? langChars : new String[0]) {
                languageMap.put(langChar, map.get(langChar));
            }
        }
        return languageMap;
    }

    /**
     * Builds the map if needed; returns null for a code that is not supported or has no resource
     * name.
     */
    public String getLanguageName(Context context, String code){
        if (languageMap == null) {
            this.getLanguageMap(context);
        }
        return languageMap.get(code);
    }

    public String getCurrenLanguageName(Context context) {
        return getLanguageName(context, getCurrentLanguage());
    }

    /**
     * Resolved once; afterwards the value stays fixed until one of the setters replaces it.
     */
    public String getCurrentLanguage(){
        if (currentLanguage == null) {
            setCurrentLanguage();
        }
        return this.currentLanguage;
    }

    /**
     * True only for "en" and "es"; any other code, including an unsupported one, gives false.
     */
    public boolean isUSGrade(){
        String language = getCurrentLanguage();
        return language.equals("en") || language.equals("es");
    }

    /**
     * Order: saved app language, then the device language if supported, then its related language,
     * then the predefined app language, and last the device language even when unsupported.
     * Example: no saved choice, device "sk", only "cs" supported, so "sk" fails, the related "cs"
     * passes and becomes current.
     */
    public void setCurrentLanguage(){
        Locale originalLocale = getOriginalLocale();
        String origLang = originalLocale.getLanguage();
        if (PrefManager.getInstance().isSetAppLanguage()) {
            this.currentLanguage = PrefManager.getInstance().getAppLanguage();
        }
        else if (isLanguageSupported(origLang)) {
            this.currentLanguage = origLang;
        }
        else if (!getRelatedLanguageSupported(origLang).equals("")) {
            this.currentLanguage = getRelatedLanguageSupported(origLang);
        }
        else if (!AppLib.APP_PREDEFINED_LNG.equals("")) {
            this.currentLanguage = AppLib.APP_PREDEFINED_LNG;
        }
        else {
            this.currentLanguage = origLang;
        }
    }

    public void setCurrentLanguage(String currentLanguage){
        this.currentLanguage = currentLanguage;
    }

    /**
     * Exact, case-sensitive match against the supported codes; a null list means nothing is
     * supported.
     */
    public boolean isLanguageSupported(String origLang) {
        String[] supportedLngs = AppLib.APP_ID.getSupportedLanguages();
        if (supportedLngs == null) {
            return false;
        }

        for (int i = 0; i < supportedLngs.length; i++){
            if (origLang.equals(supportedLngs[i])) {
                return true;
            }
        }

        return false;
    }
    /**
     * Symmetric pairs: a device set to either Czech or Slovak can fall back to the other.
     */
    private Map<String,String> relatedLanguages = new HashMap<String, String>() {{
        put("cs", "sk");
        put("sk", "cs");
    }};
    /**
     * Returns the empty string instead of null when there is no related code or it is not
     * supported, which setCurrentLanguage checks with equals.
     */
    private String getRelatedLanguageSupported(String origLang) {
        String relatedLang = relatedLanguages.get(origLang);
        return relatedLang != null && isLanguageSupported(relatedLang) ? relatedLang : "";
    }

    /**
     * Cached after the first call, so later system locale changes are not picked up here.
     */
    public static Locale getOriginalLocale(){
        if (originalLocale == null) {
            originalLocale = LangManager.getLocale4Context(AppLib.getContext());
        }
        return originalLocale;
    }

    /**
     * When VersionUtils.isAfter24 reports true, takes the first entry of the configuration's
     * locale list; otherwise reads the single locale field.
     */
    public static Locale getLocale4Context(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (VersionUtils.isAfter24()) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }

    /**
     * Clears only the name map; the current language and the captured locale stay cached.
     */
    public void invalidate() {
        languageMap = null;
    }

    /**
     * One Language per supported code, in the same order; null when there is no supported list,
     * and a name may be null.
     */
    public Language[] getLanguageObjArray(Context context) {
        String[] langChars = AppLib.APP_ID.getSupportedLanguages();
        if (langChars == null) {
            return null;
        }
        Language[] langArray = new Language[langChars.length];
        for (int i = 0; i < langChars.length; i++) {
            String code = langChars[i];
            String name = getLanguageName(context, code);
            langArray[i] = new Language(code, name);
        }
        return langArray;
    }
    /**
     * Replaces each number in the text before any SVG part with its original-locale form. Example:
     * if the content locale uses a dot decimal separator and the original locale a comma, "x =
     * 1.5" becomes "x = 1,5". The SVG part is appended back unchanged.
     */
    public static String textFormat(String text) {
        if (text == null) {
            return null;
        }
        String mainText = text;
        String svgText ="";
        //remove everything after "<svg ", because its latex contains numbers
        if (text.toLowerCase().contains(Constants.SVG_PREFIX)) {
            mainText = text.substring(0, text.toLowerCase().indexOf(Constants.SVG_PREFIX));
            svgText = text.substring(text.toLowerCase().indexOf(Constants.SVG_PREFIX));
        }

        // Math handling applies only when the text before the SVG has a '$' and
        // AppLib.isMathView() is on.
        boolean mathView = mainText.contains("$") && AppLib.isMathView();

        NumberFormat cf = NumberFormat.getInstance(AppLib.CONTENT_NUMBER_FORMAT_LOCALE);
        cf.setMaximumFractionDigits(10);
        NumberFormat lf = NumberFormat.getInstance(LangManager.getOriginalLocale());
        lf.setMaximumFractionDigits(10);
        // Optional minus, digits, an optional dot, an optional comma, then digits: "12", "-3.5"
        // and ".5" each match as one number.
        Pattern pattern = Pattern.compile("[-]?[0-9]*\\.?,?[0-9]+");
        Matcher matcher = pattern.matcher(mainText);
        StringBuffer buffer = new StringBuffer();
        while(matcher.find()) {
            String number = matcher.group();
            Number num;
            try {
                num = cf.parse(number);
            } catch (ParseException e) {
                // Any unparsable match returns the whole input unchanged, dropping replacements
                // already made.
                return text;
            }
            boolean usLocale = false;
            // Checks the six characters before the match, the length of "<nloc>"; e.g. "<nloc>5"
            // has the match at index 6 and keeps "5" as written. A number starting before index 6
            // is never treated as marked.
            if (matcher.start() >= 6) {
                usLocale = text.substring(matcher.start() - 6, matcher.start()).trim().contains("nloc>");
            }
            if (!usLocale) { // numbers marked with <nloc> keep their original formatting
                number = lf.format(num);
                if (mathView) {
                    int startPos = matcher.start();
                    int bracketCnt = 0;
                    boolean isBacketOpen = false;
                    // Counts '$' before the number, but a '$' right after a counted one is not
                    // counted, so "$$" counts as one delimiter. An odd count means the number lies
                    // inside math: in "$x=1.5$" the count is 1.
                    for (int i = 0; i < startPos; i++) {
                        if ((mainText.charAt(i) == '$') && !isBacketOpen) {
                            bracketCnt++;
                            isBacketOpen = true;
                        } else
                            isBacketOpen = false;
                    }

                    // Inside math the number is wrapped as \text{...} so the locale's separators
                    // are shown literally; the doubled backslashes survive appendReplacement as a
                    // single backslash.
                    if (bracketCnt > 0 && bracketCnt % 2 > 0)
                        number = "\\\\text{" + lf.format(num) + "}";
                    else
                        number = lf.format(num);
                }
            }

            // appendReplacement copies the text since the previous match plus the replacement, in
            // which backslashes and '$' are special; appendTail then adds the rest.
            matcher.appendReplacement(buffer, number);
        }
        matcher.appendTail(buffer);
        return buffer.toString()+svgText;
    }

}
