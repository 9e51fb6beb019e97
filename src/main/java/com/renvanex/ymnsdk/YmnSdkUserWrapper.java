/*
 * Holds the current login plugin in a static field; the id and name getters return null until
 * setPluginWrapper is called, and AppInfoBean.getYmnPluginInfo reads them.
 */
package com.renvanex.ymnsdk;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

/**
 * 用户登录插件的包装，持有当前插件
 */
public class YmnSdkUserWrapper {

    private static YmnPluginWrapper pluginWrapper;

    public static void setPluginWrapper(YmnPluginWrapper wrapper) {
        pluginWrapper = wrapper;
    }

    public static String getPluginId() {
        return pluginWrapper == null ? null : pluginWrapper.getPluginId();
    }

    public static String getPluginName() {
        return pluginWrapper == null ? null : pluginWrapper.getPluginName();
    }
}
