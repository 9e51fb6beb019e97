/*
 * Collects analytics events for the app lifecycle and for the SDK's init, login, order and payment
 * flow, wraps each one as a JSON record and saves it to a local database that a background upload
 * task sends on. init must run before the other methods: it builds the app info, device info and
 * database helpers, starts the upload task, then records the launch and first-install events. Each
 * event method builds a properties object and passes it to track, which adds base app fields,
 * wraps them with type, time, ids and event name, and stores the result through saveData. Platform
 * id, name, version and order number are kept in fields between a begin event and its end event,
 * so the end records can repeat them.
 */
package com.renvanex.ymnsdk.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.renvanex.ymnsdk.YmnSdkUserWrapper;
import com.renvanex.ymnsdk.analytics.bean.AppInfoBean;
import com.renvanex.ymnsdk.analytics.bean.DeviceInfoBean;
import com.renvanex.ymnsdk.analytics.db.DataBaseHelper;
import com.renvanex.ymnsdk.analytics.net.UploadTask;
import com.renvanex.ymnsdk.analytics.utils.TimeUtil;
import com.renvanex.ymnsdk.analytics.utils.TraceUtil;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.util.Logger;
import com.renvanex.ymnsdk.util.YmnUtilsdk;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;
import com.renvanex.ymnsdk.utilslib.exception.YmnException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, reached through getInstance, holds the helpers built by init and the ids
 * and flow values that later calls read back.
 */
public class AnalyticsDataForTD {

    private AppInfoBean appInfoBean;
    private DeviceInfoBean deviceInfoBean;

    private DataBaseHelper databaseHelper;
    private UploadTask uploadTask;


    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static AnalyticsDataForTD ymnAnalytics;

    /**
     * Set only by setDistinctId. While it is empty, getDistinctId falls back to a cached or newly
     * generated id.
     */
    private String distinct_id;
    /**
     * account_id holds the SDK app id prefixed to the login id and goes into each record's
     * envelope. biz_account_id holds the raw id and goes into each record's properties.
     */
    private String account_id;
    private String biz_account_id;

    /**
     * Filled by initBeginEvent and loginBeginEvent and read again by initEndEvent and
     * loginEndEvent.
     */
    private String platform_id;
    private String platform_name;
    private int platform_version;
    /**
     * Set by orderEndEvent and read by payBeginEvent and payEndEvent, so the payment records carry
     * the last order created.
     */
    private String order_no;


    public static AnalyticsDataForTD getInstance() {
        if (ymnAnalytics == null) {
            ymnAnalytics = new AnalyticsDataForTD();
        }
        return ymnAnalytics;
    }

    /**
     * <p>Discription:初始化sdk，调用其他方法前要首先初始化，请在APP启动时调用。</p>
     */
    public void init(Context context) {
        // Preferences are set up first because appInstallEvent and getDistinctId, both reached
        // from this method, read and write them.
        SharedPreferencesUtils.init(context);
        TimeUtil.createInstallTime();
        TraceUtil.getInstance().init();
        appInfoBean = new AppInfoBean(context);
        deviceInfoBean = new DeviceInfoBean(context);
        databaseHelper = new DataBaseHelper(context);
        // The upload task gets the same database helper that saveData writes to, so it sends what
        // track stores.
        uploadTask = new UploadTask(databaseHelper);
        uploadTask.execute();
        // These run last because track needs appInfoBean and databaseHelper. If they ran earlier,
        // addBaseData would only log an error and saveData would drop the record.
        appLaunchEvent();
        appInstallEvent();
    }

    /**
     * 记录事件数据并存库，由上传任务上报
     */
    public void track(String event, JSONObject data) {
        try {
            // A null argument is replaced so callers such as appInstallEvent and onResume can pass
            // null.
            if (data == null) {
                data = new JSONObject();
            }

            // Base fields are written into the caller's own object, so the properties object
            // passed in is modified.
            addBaseData(data);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("#type", "track");
            jsonObject.put("#time", TimeUtil.getTime());
            // On first use this may generate and store a new anonymous id.
            jsonObject.put("#distinct_id", getDistinctId());
            // Until setAccountId runs this is null, and org.json's put with a null value leaves
            // the key out.
            jsonObject.put("#account_id", account_id);
            jsonObject.put("#event_name", event);
            jsonObject.put("properties", data);

            // A JSONException while building the envelope is printed and the event is not saved.
            saveData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * app启动
     */
    public void appLaunchEvent() {
        JSONObject properties = new JSONObject();
        try {
            // Reads appInfoBean, so this only works after init has created it.
            properties.put("ymn_plugin_info", appInfoBean.getYmnPluginInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Device fields go only into the launch event; other events carry just the base app
        // fields.
        addDeviceData(properties);
        track("app_launch", properties);
    }

    public void appInstallEvent() {
        // The preference flag makes app_install fire once per installation. It is written before
        // track, so a failure inside track still leaves the flag set.
        boolean app_install = SharedPreferencesUtils.getBoolean("ymn_analytics_app_install");
        if (!app_install) {
            try {
                SharedPreferencesUtils.put("ymn_analytics_app_install", true);
                track("app_install", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    ////////////////////////////////虚拟支付流程统计/////////////////////////////////////

    /**
     * 初始化开始
     */
    public void initBeginEvent() {
        JSONObject properties = new JSONObject();
        try {
            // The plugin id and name come from the user wrapper and are stored in fields so
            // initEndEvent can repeat them.
            platform_id = YmnSdkUserWrapper.getPluginId();
            platform_name = YmnSdkUserWrapper.getPluginName();
            properties.put("platform_id", platform_id);
            properties.put("platform_name", platform_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("sdk_init_begin", properties);
    }

    /**
     * 初始化结束
     */
    public void initEndEvent(int code, String msg) {
        int state;
        String parsedCode = "";
        String parsedMsg = "";
        // Only code 100 maps to state 0; every other code maps to 1.
        if (code == 100) {
            state = 0;
        } else {
            state = 1;
        }

        try {
            // msg 形如 "code|message"
            if (msg != null && msg.contains("|")) {
                String[] msgStr = msg.split("\\|");
                if (msgStr.length == 1) {
                    parsedCode = msgStr[0];
                } else if (msgStr.length >= 2) {
                    parsedCode = msgStr[0];
                    parsedMsg = msgStr[1];
                }
            } else {
                // Without a bar the whole text becomes msg and code stays empty. A null msg leaves
                // the msg key out.
                parsedMsg = msg;
            }

            JSONObject properties = new JSONObject();
            try {
                properties.put("platform_id", platform_id);
                properties.put("platform_name", platform_name);
                // platform_version is set only in loginBeginEvent, so before any login it is the
                // int default 0.
                properties.put("platform_version", platform_version);
                properties.put("state", state);
                properties.put("code", parsedCode);
                properties.put("msg", parsedMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            track("sdk_init_end", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录开始
     */
    public void loginBeginEvent(YmnPluginWrapper pluginWrapper) {
        JSONObject properties = new JSONObject();
        try {
            platform_id = pluginWrapper.getPluginId();
            platform_name = pluginWrapper.getPluginName();
            // These values overwrite the ones from initBeginEvent, and loginEndEvent reports the
            // newer ones.
            platform_version = pluginWrapper.getPluginVersion();
            properties.put("platform_id", platform_id);
            properties.put("platform_name", platform_name);
            properties.put("platform_version", platform_version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("client_login_begin", properties);
    }

    /**
     * 登录结束
     */
    public void loginEndEvent(int code, String msg) {
        int state = -1;
        String parsedCode = "";
        String parsedMsg = "";
        // Only codes 102, 105 and 106 are recorded, as states 0, 1 and 2. Any other code records
        // no event at all.
        if (code == 102 || code == 105 || code == 106) {
            try {
                switch (code) {
                    case 102:
                        state = 0;
                        break;
                    case 105:
                        state = 1;
                        break;
                    case 106:
                        state = 2;
                        break;
                }

                // Same "code|message" parsing as in initEndEvent.
                if (msg != null && msg.contains("|")) {
                    String[] msgStr = msg.split("\\|");
                    if (msgStr.length == 1) {
                        parsedCode = msgStr[0];
                    } else if (msgStr.length >= 2) {
                        parsedCode = msgStr[0];
                        parsedMsg = msgStr[1];
                    }
                } else {
                    parsedMsg = msg;
                }

                JSONObject properties = new JSONObject();
                try {
                    properties.put("platform_id", platform_id);
                    properties.put("platform_name", platform_name);
                    properties.put("state", state);
                    properties.put("code", parsedCode);
                    properties.put("msg", parsedMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                track("client_login_end", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 客户端向提交登录信息(新接口)开始
     */
    public void loginRequestBeginEvent(String params, String url) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("request_params", params);
            properties.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("client_get_login_info_begin", properties);
    }

    /**
     * 客户端向提交登录信息(新接口)结束
     */
    public void loginRequestEndEvent(int state, int code, String msg) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("state", state);
            // The int code is stored as text, like the parsed codes in the other end events, so
            // for example 500 becomes "500".
            properties.put("code", "" + code);
            properties.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("client_get_login_info_end", properties);
    }


    /**
     * 客户端向提交登录信息(老接口)开始
     */
    public void oldLoginRequestBeginEvent(JSONObject jsonObject, String url) {
        JSONObject properties = new JSONObject();
        try {
            // The request body is stored as its serialized string rather than as a nested object.
            properties.put("request_params", jsonObject.toString());
            properties.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("client_login_request_begin_old", properties);
    }

    /**
     * 客户端向提交登录信息(老接口)结束
     */
    public void oldLoginRequestEndEvent(int state, int code, String msg) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("state", state);
            properties.put("code", "" + code);
            properties.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("client_login_request_end_old", properties);
    }


    /**
     * <p>Discription:下单请求开始</p>
     */
    public void orderBeginEvent(JSONObject params, String url) {
        JSONObject properties = new JSONObject();
        try {
            // As in the old login request, the parameters are stored as one JSON string.
            properties.put("request_params", params.toString());
            properties.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("client_order_begin", properties);
    }

    /**
     * <p>Discription:下单请求结束</p>
     */
    public void orderEndEvent(int state, int code, String msg, String order) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("state", state);
            properties.put("code", "" + code);
            properties.put("msg", msg);
            // Kept for the payment events that follow; a null order clears the kept value and
            // leaves the key out.
            order_no = order;
            properties.put("order_no", order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("client_order_end", properties);
    }


    /**
     * <p>Discription:唤起支付开始</p>
     */
    public void payBeginEvent() {
        JSONObject properties = new JSONObject();
        try {
            // Uses the number from the most recent orderEndEvent, or leaves the key out if no
            // order has ended yet.
            properties.put("order_no", order_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("client_trade_begin", properties);
    }

    /**
     * <p>Discription:唤起支付结束</p>
     */
    public void payEndEvent(int code, String msg) {
        int state = -1;
        String parsedCode = "";
        String parsedMsg = "";
        // Codes 200, 201 and 202 map to states 0, 1 and 2. Any other code records nothing.
        if (code == 200 || code == 201 || code == 202) {
            try {
                switch (code) {
                    case 200:
                        state = 0;
                        break;
                    case 201:
                        state = 1;
                        break;
                    case 202:
                        state = 2;
                        break;
                }

                if (msg != null && msg.contains("|")) {
                    String[] msgStr = msg.split("\\|");
                    if (msgStr.length == 1) {
                        parsedCode = msgStr[0];
                    } else if (msgStr.length >= 2) {
                        parsedCode = msgStr[0];
                        parsedMsg = msgStr[1];
                    }
                } else {
                    parsedMsg = msg;
                }

                JSONObject properties = new JSONObject();
                try {
                    properties.put("order_no", order_no);
                    properties.put("state", state);
                    properties.put("code", parsedCode);
                    properties.put("msg", parsedMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                track("client_trade_end", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public void onDestroy() {
        // The null check covers calls made before init has created the task.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    public void onResume() {
        // Resume and pause are recorded only after the privacy agreement has been accepted.
        if (YmnUtilsdk.isAgreeprivacy()) {
            try {
                track("app_resume", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPause() {
        if (YmnUtilsdk.isAgreeprivacy()) {
            try {
                track("app_pause", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>Discription:添加设备信息</p>
     */
    private void addDeviceData(JSONObject jsonObject) {
        // Device keys use the same "#" prefix as the envelope keys. If init has not run, nothing
        // is added and an error is logged.
        if (deviceInfoBean != null) {
            try {
                jsonObject.put("#os", deviceInfoBean.getOs());
                jsonObject.put("#os_version", deviceInfoBean.getOs_version());
                jsonObject.put("#device_id", deviceInfoBean.getDevice_id());
                jsonObject.put("#device_model", deviceInfoBean.getDevice_model());
                jsonObject.put("#device_type", deviceInfoBean.getDevice_type());
                jsonObject.put("#manufacturer", deviceInfoBean.getManufacturer());
                jsonObject.put("#screen_height", deviceInfoBean.getScreen_height());
                jsonObject.put("#screen_width", deviceInfoBean.getScreen_width());
                jsonObject.put("#system_language", deviceInfoBean.getSystem_language());
                jsonObject.put("#carrier", deviceInfoBean.getCarrier());
                jsonObject.put("#ram", deviceInfoBean.getRam());
                jsonObject.put("#disk", deviceInfoBean.getDisk());
                jsonObject.put("#zone_offset", deviceInfoBean.getZone_offset());
                jsonObject.put("#network_type", deviceInfoBean.getNetwork_type());
                jsonObject.put("#simulator", deviceInfoBean.isSimulator());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.e("deviceInfoBean is null");
        }

    }


    /**
     * <p>Discription:添加App相关的基础信息</p>
     */
    private void addBaseData(JSONObject jsonObject) {
        // biz_account_id is left out until setAccountId runs, because org.json drops null values.
        if (appInfoBean != null) {
            try {
                jsonObject.put("#bundle_id", appInfoBean.getBundleId());
                jsonObject.put("#app_version", appInfoBean.getAppVersion());
                jsonObject.put("#install_time", appInfoBean.getInstallTime());
                jsonObject.put("sdk_app_id", appInfoBean.getSdkAppId());
                jsonObject.put("config_id", appInfoBean.getConfigId());
                jsonObject.put("channel_id", appInfoBean.getChannelId());
                jsonObject.put("biz_account_id", biz_account_id);
                // Attaches the trace stored under the init key, so records can be grouped by that
                // trace.
                jsonObject.put("trace", TraceUtil.getInstance().getTrace(TraceUtil.KEY_INIT));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.e("appInfoBean is null");
        }


    }

    /**
     * <p>Discription:数据存库</p>
     *
     * @param jsonobject 需要存储的数据
     */
    private void saveData(JSONObject jsonobject) {
        if (databaseHelper != null) {
            try {
                // Each stored row pairs a fixed app id string with the event and is saved as
                // serialized text.
                JSONObject rowData = new JSONObject();
                rowData.put("appid", "YOUR_TD_APP_ID");
                rowData.put("data", jsonobject);
                databaseHelper.saveData(rowData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before init there is no database helper, so the event is dropped and only a log line
            // remains.
            Logger.e("Please call init first");
        }
    }

    /**
     * <p>Discription:设置匿名ID</p>
     */
    public void setDistinctId(String distinct_id) {
        this.distinct_id = distinct_id;
    }

    /**
     * <p>Discription:设置登录账号ID</p>
     */
    public void setAccountId(String account_id) {
        // For example, SDK app id "1001" and login id "u42" give account_id "1001_u42" and
        // biz_account_id "u42". This reads appInfoBean, so it depends on init having run.
        this.account_id = appInfoBean.getSdkAppId() + "_" + account_id;
        biz_account_id = account_id;
    }


    /**
     * <p>Discription:获取匿名ID，如果未设置匿名ID使用缓存ID,如果还没有则创建。</p>
     */
    private String getDistinctId() {
        String id;
        // Order of choice: the id set explicitly, then the cached id, then a new random UUID that
        // is saved so later calls and launches reuse it. If saving fails, the new id is used only
        // for this record and the next call generates another.
        if (TextUtils.isEmpty(distinct_id)) {
            id = SharedPreferencesUtils.getString("distinct_id");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                try {
                    SharedPreferencesUtils.put("distinct_id", id);
                } catch (YmnException e) {
                    e.printStackTrace();
                }
            }
        } else {
            id = distinct_id;
        }
        return id;
    }

}
