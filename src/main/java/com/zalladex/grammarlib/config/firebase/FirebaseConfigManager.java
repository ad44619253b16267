package com.zalladex.grammarlib.config.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PromoManager;
import com.zalladex.grammarlib.config.adnet.AdNetworkConf;
import com.zalladex.grammarlib.config.enums.EnumAppStores;

public class FirebaseConfigManager
{
  // Remote config keys
  private static final String KEY_PROMO = "promo";
  private static final String KEY_PRODUCT_SKUS = "product_skus";
  private static final String KEY_PRODUCT_SKUS_MULTI = "product_skus_multi";
  private static final String KEY_AD_FREQUENCY1 = "ad_frequency1";
  private static final String KEY_AD_FREQUENCY2 = "ad_frequency2";
  private static final String KEY_AD_INTERSTITIAL_CONF = "ad_interstitial_conf";
  private static final String KEY_AD_NETWORK = "ad_network";

  // Interstitial config params
  public static final String PARAM_AD_DELAY_APP_START_MS = "delay_app_start_sec";
  public static final String PARAM_AD_DELAY_NEXT_MS = "delay_next_sec";

  private static FirebaseConfigManager instance;

  private static PromoManager promoManager = PromoManager.getInstance();
  private static AdNetworkConf adNetworkConfig;

  private FirebaseRemoteConfig mFirebaseRemoteConfig;

  private static String[] skus;
  private static String[] skusMulti;
  private static int adFrequency1;
  private static int adFrequency2;
  private AdInterstitialConf adInterstitialConf;


  public static FirebaseConfigManager getInstance()
  {
    // Returns null when AppLib.APP_STORE is HUW, so callers must null-check; on other stores the
    // instance is created lazily on first call, with no synchronization.
    if(instance == null && AppLib.APP_STORE != EnumAppStores.HUW)
    {
      instance = new FirebaseConfigManager();
    }
    return instance;
  }

  private FirebaseConfigManager()
  {
    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

    mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);


    // Cached or default values are read at once, so getters return usable data before the network
    // fetch below completes.
    loadConfigFromFirebasePersistence();
    fetchConfigValues();
  }

  /**
   * Fetch values from RemoteConfig service and store them to RemoteConfog SDK cache
   */
  private void fetchConfigValues()
  {
    long configCacheExpiration = 60L * 60L * 24L; // one day (seconds)

    // Fetch is asynchronous; the listener reloads the fields whether or not the fetch succeeded,
    // so a failed fetch falls back to the previously activated or default values.
    mFirebaseRemoteConfig.fetch(configCacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>()
    {
      @Override
      public void onComplete(Task<Void> task)
      {
        if (task.isSuccessful())
        {
          // Fetched values only become visible to getString after activate, which is why the
          // reload waits for it to complete.
          mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>()
          {
            @Override
            public void onComplete(Task<Boolean> activated)
            {
              loadConfigFromFirebasePersistence();
            }
          });
          return;
        }

        // -- now RemoteConfog SDK has all data in cache, loads it by SDK (does not download from network)
        loadConfigFromFirebasePersistence();
      }
    });
  }

  /**
   * Load config values from SDK cache file
   */
  private synchronized void loadConfigFromFirebasePersistence()
  {
    // load promo
    String promoString;
    Gson gson = new Gson();

    promoString = mFirebaseRemoteConfig.getString(KEY_PROMO);
    promoManager.setFromJson(promoString);


    // load product skus
    String skusString = mFirebaseRemoteConfig.getString(KEY_PRODUCT_SKUS);
    skusString = skusString.trim();
    // This check can never fail after trim; an empty string makes Gson return null, leaving skus
    // null.
    if (skusString != null)
    {
      skus = gson.fromJson(skusString, String[].class);
    }

    // load product skus multi
    String skusMultiString = mFirebaseRemoteConfig.getString(KEY_PRODUCT_SKUS_MULTI);
    skusMultiString = skusMultiString.trim();
    if (skusMultiString != null)
    {
      skusMulti = gson.fromJson(skusMultiString, String[].class);
    }

    // load ad frequency 1
    String adFrequency1String = mFirebaseRemoteConfig.getString(KEY_AD_FREQUENCY1);
    adFrequency1String = adFrequency1String.trim();
    // An empty or non-numeric value keeps the previous adFrequency1, which is 0 until a parse
    // succeeds.
    if (adFrequency1String != null && !adFrequency1String.equals(""))
    {
      try
      {
        adFrequency1 = Integer.parseInt(adFrequency1String);
        // Reports the parsed frequency as a user property so analytics can be split by the value
        // this device received.
        FirebaseAnalyticsManager.getInstance().setUserProperty(FirebaseAnalyticsManager.USER_PROPERTY_AD_FREQUENCY1_AB_TEST, String.valueOf(adFrequency1));
      }
      catch (NumberFormatException nfe)
      {
        // parsing exception could be thrown also if there is no record retrieved from Firebase
      }
    }

    // load ad frequency 2
    String adFrequency2String = mFirebaseRemoteConfig.getString(KEY_AD_FREQUENCY2);
    adFrequency2String = adFrequency2String.trim();
    if (adFrequency2String != null && !adFrequency2String.equals(""))
    {
      try
      {
        adFrequency2 = Integer.parseInt(adFrequency2String);
      }
      catch (NumberFormatException nfe)
      {
        // parsing exception could be thrown also if there is no record retrieved from Firebase
      }
    }

    // load ad interstitial conf
    String adInterstitialConfString = mFirebaseRemoteConfig.getString(KEY_AD_INTERSTITIAL_CONF);
    adInterstitialConfString = adInterstitialConfString.trim();
    if (adInterstitialConfString != null)
    {
      adInterstitialConf = gson.fromJson(adInterstitialConfString, AdInterstitialConf.class);
    }

    // load ad network config
    String adNetworkConfString = mFirebaseRemoteConfig.getString(KEY_AD_NETWORK);
    adNetworkConfString = adNetworkConfString.trim();
    if(adNetworkConfString != null)
    {
      adNetworkConfig = gson.fromJson(adNetworkConfString, AdNetworkConf.class);
    }
  }


  public int getAdFrequency1()
  {
    return adFrequency1;
  }

  public int getAdFrequency2()
  {
    return adFrequency2;
  }

  public Object getValue(String key)
  {
    // Retries loading when the interstitial JSON was empty, since Gson then leaves
    // adInterstitialConf null; if it is still empty, there is no delay to give.
    if(adInterstitialConf == null)
    {
      loadConfigFromFirebasePersistence();
    }
    if(adInterstitialConf == null)
    {
      return null;
    }
    switch(key)
    {
      case PARAM_AD_DELAY_NEXT_MS:
        // Converts seconds to milliseconds, e.g. 30 becomes 30000; the result is a boxed Long.
        return adInterstitialConf.delay_next_sec*1000;
      case PARAM_AD_DELAY_APP_START_MS:
        return adInterstitialConf.delay_app_start_sec*1000;
    }
    // Any key other than the two PARAM constants yields null.
    return null;
  }

  public String[] getSkus()
  {
    return skus;
  }

  public String[] getSkusMulti()
  {
    return skusMulti;
  }

  public AdNetworkConf getAdNetworkConfig()
  {
    return adNetworkConfig;
  }



  /**
   * Field names must match the JSON keys in the remote value for Gson to fill them; missing keys
   * stay 0.
   */
  private class AdInterstitialConf
  {
    long delay_next_sec;
    long delay_app_start_sec;
  }
}
