/*
 * Wraps one FirebaseAnalytics handle, created on first use, so other code can set analytics user
 * properties by key. The constants hold property names and values, such as the free and paid
 * values of the isFull property.
 */
package com.zalladex.grammarlib.config.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalladex.grammarlib.AppLib;

public class FirebaseAnalyticsManager
{
  private static FirebaseAnalyticsManager instance;
  private FirebaseAnalytics mFirebaseAnalytics;

  public static final String USER_PROPERTY_IS_FULL = "isFull";
  public static final String USER_PROPERTY_IS_FULL_VAL_FREE = "0";
  public static final String USER_PROPERTY_IS_FULL_VAL_PAID = "1";

  public static final String USER_PROPERTY_AD_FREQUENCY1_AB_TEST = "ad_frequency1_ab_test";

  public static FirebaseAnalyticsManager getInstance()
  {
    // The first call builds the instance, and with it the analytics handle. Every later call
    // returns that same object.
    if(instance == null)
    {
      instance = new FirebaseAnalyticsManager();
    }
    return instance;
  }

  private FirebaseAnalyticsManager()
  {
    // Obtain the FirebaseAnalytics instance.
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppLib.getContext());
  }

  public void setUserProperty(String key, String value)
  {
    mFirebaseAnalytics.setUserProperty(key, value);
  }


}
