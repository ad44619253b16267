/*
 * Captures this device's identifiers and Build values once, at construction, and marks the OS as
 * Android; getDeviceName builds a display name from Build's manufacturer and model on each call.
 */
package com.zalladex.grammarlib.model;

import android.os.Build;

import com.zalladex.grammarlib.lib.Helper;
import com.jaredrummler.android.device.DeviceName;

public class Device
{
    private static final int OS_ANDROID = 1;

    private static final int OS_IOS = 2;

    private String androidId;

    private String pseudoId;

    private String sdk;

    private String device;

    private String model;

    private String product;

    private int os;

    public Device()
    {
        androidId = Helper.getAndroidID();
        pseudoId = Helper.getUniquePsuedoID();

        sdk = Build.VERSION.SDK;
        device = DeviceName.getDeviceName();
        model = Build.MODEL;
        product = Build.PRODUCT;

        os = OS_ANDROID;
    }

    public String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The lowercase prefix check avoids repeating the manufacturer: manufacturer "maker" with
        // model "maker x1" gives "Maker x1", while model "X1" gives "Maker X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns an empty string for null or empty input and changes only the first character,
     * leaving strings that already start uppercase as they are.
     */
    private String capitalize(String s)
    {
        if (s == null || s.length() == 0)
        {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
        {
            return s;
        }
        else
        {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
