/*
 * Holds the immutable id, name and version of a channel plugin; YmnSdkUserWrapper keeps the
 * current one, and AppInfoBean reports its id and name as platform_id and platform_name.
 */
package com.renvanex.ymnsdk.feature;

/**
 * 渠道插件信息
 */
public class YmnPluginWrapper {

    private final String pluginId;
    private final String pluginName;
    private final int pluginVersion;

    public YmnPluginWrapper(String pluginId, String pluginName, int pluginVersion) {
        this.pluginId = pluginId;
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public int getPluginVersion() {
        return pluginVersion;
    }
}
