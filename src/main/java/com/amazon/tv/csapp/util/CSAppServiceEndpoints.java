/*
 * Resolves the realm, service URL and analytics server and report-suite settings from the
 * preferred marketplace (PFM). Each is an app-local SettingString whose key is derived from the
 * PFM or the realm and whose default is computed from the PFM. The constructor must build the
 * realm first, because the other three keys and the report-suite default read it. It then copies
 * the two analytics values into the given SharedPreferences.
 */
package com.amazon.tv.csapp.util;

import android.content.SharedPreferences;

import com.amazon.dcp.settings.SettingString;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.util.UserLocationManager;

import java.util.Locale;

/**
 * Helper class to compute the set of endpoints to be used depending on the current PFM/COR.
 */
public class CSAppServiceEndpoints {

  private SettingString mRealm;

  private SettingString mServerUrl;

  private SettingString mAdmsServer;

  private SettingString mAdmsRsid;

  /**
   * Field initialisers run before the constructor body, so pfm and cor are already set when
   * defaultRealm and defaultServer are called from it.
   */
  private String pfm = UserLocationManager.getPreferredMarketplaceOrDefault();

  private String cor = UserLocationManager.getCountryOfResidenceOrDefault();

  /**
   * Public constructor.
   *
   * @param prefs the {@link SharedPreferences} instance to be used
   */
  public CSAppServiceEndpoints(SharedPreferences prefs) {
    Logger.i(CSAppServiceEndpoints.class, "Initializing CSAppServiceEndpoints using PFM,COR : "
        + pfm + ", " + cor);
    // The key is the PFM value itself, so each marketplace can hold its own stored realm over the
    // computed default.
    mRealm = new SettingString(SettingsNamespace.AppLocal, pfm, defaultRealm());
    mServerUrl = new SettingString(SettingsNamespace.AppLocal, Constants.CSAPP_SERVICE_KEY + mRealm.getValue(),
        defaultServer());
    // The server and rsid keys are prefixed with the resolved realm, so changing the realm setting
    // switches to a different set of stored values.
    mAdmsServer = new SettingString(SettingsNamespace.AppLocal, "admserver_" + mRealm.getValue(),
        "metrics-server.example");
    // Must come after mRealm is assigned: defaultAdmsRsid dereferences it.
    mAdmsRsid = new SettingString(SettingsNamespace.AppLocal, "admrsid_" + mRealm.getValue(),
        defaultAdmsRsid());

    // Store the analytics settings in the shared preferences
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(Constants.CSAPP_SERVICE_KEY + Constants.SETTING_KEY_ADMS_RSID, mAdmsRsid.getValue());
    editor.putString(Constants.CSAPP_SERVICE_KEY + Constants.SETTING_KEY_ADMS_SERVER, mAdmsServer.getValue());
    // apply() commits the edit asynchronously, so readers of these keys may briefly see old
    // values.
    editor.apply();

    Logger.i(CSAppServiceEndpoints.class,
        "CSAppServiceEndpoints initialized, Server : " + mServerUrl.getValue());
  }

  public String getPFM() {
    return pfm;
  }

  public String getCOR() {
    return cor;
  }

  public String getRealm() {
    return mRealm.getValue();
  }

  public String getServerUrl() {
    return mServerUrl.getValue();
  }

  public String getAdmsRsid() {
    return mAdmsRsid.getValue();
  }

  public String getAdmsServer() {
    return mAdmsServer.getValue();
  }

  private String defaultAdmsRsid() {
    String admsrsid = "acsus-prod";
    // The prefix is the first two realm characters lowercased, e.g. a realm "XYZ" gives
    // "acsxy-prod". A null or one-character realm keeps "acsus-prod".
    if ((null != mRealm.getValue()) && (mRealm.getValue().length() >= 2)) {
      admsrsid = "acs"
          + mRealm.getValue().substring(0, 2).toLowerCase(Locale.US)
          + "-prod";
    }
    return admsrsid;
  }

  /**
   * DE and GB map to their own realms. US and any other PFM, null included since equals is called
   * on the constants, get the US realm, with unsupported values logged.
   */
  private String defaultRealm() {
    String realm;
    if (Constants.PFM_DE.equals(pfm)) {
      realm = Constants.REALM_DE;
    } else if (Constants.PFM_GB.equals(pfm)) {
      realm = Constants.REALM_GB;
    } else if (!Constants.PFM_US.equals(pfm)) {
      realm = Constants.REALM_US;
      Logger.i(CSAppServiceEndpoints.class, "defaultRealm, Unsupported [pfm " + pfm
          + "], defaulting to US");
    } else {
      realm = Constants.REALM_US;
    }
    return realm;
  }

  private String defaultServer() {
    String serverUrl;
    // DE and GB share the EU default. Every other PFM gets the same fallback URL as US, and only
    // non-US values log the fallback.
    if (Constants.PFM_DE.equals(pfm) || Constants.PFM_GB.equals(pfm)) {
      serverUrl = Constants.DEFAULT_SERVER_EU;
    } else if (!Constants.PFM_US.equals(pfm)) {
      serverUrl = "https://service-na.example";
      Logger.i(CSAppServiceEndpoints.class, "defaultServer, Unsupported [pfm " + pfm
          + "], defaulting to US");
    } else {
      serverUrl = "https://service-na.example";
    }
    return serverUrl;
  }

  public String getAccount() {
    // Read on each call rather than cached, so it follows changes to the launcher account.
    return LauncherLibrarySettings.getInstance().getAmazonAccount();
  }

}
