package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalladex.grammarlib.AppLib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Helper {

    private Helper() {
    }

    /**
     * Both limits are inclusive; all three dates are given as text in the same format.
     */
    public static boolean dateWithinRange(String dateFrom, String dateTo, String date, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date d = sdf.parse(date);
        return !d.before(sdf.parse(dateFrom)) && !d.after(sdf.parse(dateTo));
    }

    /**
     * Whole days from dateTo to dateFrom (negative when dateFrom is earlier).
     */
    public static Long dayDiffDays(Date dateFrom, Date dateTo) {
        return TimeUnit.MILLISECONDS.toDays(dateFrom.getTime() - dateTo.getTime());
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    public static AlertDialog.Builder getAlertDialogBuider(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(AppLib.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Id made from the build properties of the device, so it stays the same after a reinstall.
     */
    public static String getUniquePsuedoID() {
        String devIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        return new UUID(devIDShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Date getDayAddition(long timeMillis, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static Date getEndOfDay(long timeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }

    public static Date getTodayDateWithoutTime() {
        return getStartOfDay(System.currentTimeMillis());
    }

    private static Date getStartOfDay(long timeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * 0 when the time falls on today, -1 for an earlier day, 1 for a later day.
     */
    public static int isDateToday(long timeMillis) {
        return Long.signum(getStartOfDay(timeMillis).getTime() - getTodayDateWithoutTime().getTime());
    }

    public static String getListAsString(List<String> list) {
        return android.text.TextUtils.join(", ", list);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * "MS" gives minutes and seconds (mm:ss), any other format hours too (HH:mm:ss).
     */
    public static String getTimeDurationAsString(long durationMillis, String format) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis);
        if ("MS".equals(format))
            return String.format("%02d:%02d", seconds / 60, seconds % 60);
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    /**
     * Doubles single quotes for a value written inside '...' of an SQL statement.
     */
    public static String prepareForSQL(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    public static void setBackground(Drawable drawable, Button button) {
        button.setBackground(drawable);
    }
}
