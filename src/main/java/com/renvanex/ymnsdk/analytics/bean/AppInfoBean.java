/*
 * Gathers the host app's identity for analytics events. The package name, version name and three
 * manifest meta-data values are read once in the constructor, and the install time comes from the
 * SharedPreferences cache. The current plugin's id and name are read from YmnSdkUserWrapper on
 * each getYmnPluginInfo call. The install time is only filled in when SharedPreferencesUtils.init
 * and TimeUtil.createInstallTime ran before construction.
 */
package com.renvanex.ymnsdk.analytics.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renvanex.ymnsdk.YmnSdkUserWrapper;
import com.renvanex.ymnsdk.analytics.utils.TimeUtil;
import com.renvanex.ymnsdk.util.Logger;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App信息，sdk_app_id、config_id、channel_id取自宿主App清单的meta-data
 */
public class AppInfoBean {

    private final String bundleId;
    private final String installTime;
    private String appVersion;
    private String sdkAppId;
    private String configId;
    private String channelId;

    public AppInfoBean(Context context) {
        bundleId = context.getPackageName();
        // An empty string rather than null when the preferences are not initialised or no time was
        // stored yet.
        installTime = SharedPreferencesUtils.getString(TimeUtil.KEY_INSTALL_TIME);
        PackageManager packageManager = context.getPackageManager();
        try {
            appVersion = packageManager.getPackageInfo(bundleId, 0).versionName;
            Bundle metaData = packageManager.getApplicationInfo(bundleId, PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                sdkAppId = metaValue(metaData, "ymn_sdk_app_id");
                configId = metaValue(metaData, "ymn_config_id");
                channelId = metaValue(metaData, "ymn_channel_id");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a missing package the version and the three ids stay null, while bundleId and
            // installTime are still set.
            Logger.e("package info not found: " + bundleId);
        }
    }

    /**
     * A numeric android:value arrives as an Integer.
     */
    private static String metaValue(Bundle metaData, String key) {
        // An int meta-data of 1001 becomes "1001"; a missing key stays null rather than the text
        // "null".
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getInstallTime() {
        return installTime;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public String getConfigId() {
        return configId;
    }

    public String getChannelId() {
        return channelId;
    }

    public JSONObject getYmnPluginInfo() throws JSONException {
        JSONObject pluginInfo = new JSONObject();
        // Both values are null when no plugin wrapper is set; org.json drops a key put with null,
        // so the object then comes out empty.
        pluginInfo.put("platform_id", YmnSdkUserWrapper.getPluginId());
        pluginInfo.put("platform_name", YmnSdkUserWrapper.getPluginName());
        return pluginInfo;
    }
}
