package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalladex.grammarlib.AppLib;

public class NetworkHelper {

    private NetworkHelper() {
    }

    public static boolean isWiFiConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppLib.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
