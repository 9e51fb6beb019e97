/*
 * Drives the AnalyticsDataForTD singleton through its public calls under Robolectric and checks
 * what it queues. It reads the rows back from the same SQLite file through a separate
 * DataBaseHelper. setUp fills in the package's version and manifest meta-data, sets plugin "7" and
 * withholds privacy consent before calling init. Every test therefore starts with the launch and
 * install rows at indices 0 and 1. tearDown calls onDestroy and clears the server URL property.
 * Only the last test starts a separate Java process running stubs/AnalyticsReceiver.java and
 * points the uploader at it.
 */
package com.renvanex.ymnsdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;

import com.renvanex.ymnsdk.YmnSdkUserWrapper;
import com.renvanex.ymnsdk.analytics.db.DataBaseHelper;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.util.YmnUtilsdk;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDataForTDTest {

    /**
     * The system property that UploadTask.post reads on each round; while it is unset the upload
     * fails and queued rows stay put.
     */
    private static final String SERVER_URL = "ymn.analytics.server_url";

    private Application app;
    /**
     * One instance from getInstance, so setUp resets its distinct id and runs init again while
     * tearDown destroys it.
     */
    private final AnalyticsDataForTD td = AnalyticsDataForTD.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow exposes the stored PackageInfo, so the version and meta-data can be
        // set before init reads them.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.1";
        Bundle metaData = new Bundle();
        // Stored as an int, like a numeric android:value; AppInfoBean.metaValue turns it into the
        // string "1001" that later asserts expect.
        metaData.putInt("ymn_sdk_app_id", 1001);
        metaData.putString("ymn_config_id", "cfg");
        metaData.putString("ymn_channel_id", "ch9");
        info.applicationInfo.metaData = metaData;
        // Plugin "7"/"demo" is what the plugin info on launch and init events must report.
        YmnSdkUserWrapper.setPluginWrapper(new YmnPluginWrapper("7", "demo", 3));
        // Consent is off, so resume and pause are not queued until a test turns it on.
        YmnUtilsdk.setAgreeprivacy(false);
        // Clears any id set by an earlier test, so the cached or newly generated distinct id is
        // used.
        td.setDistinctId(null);
        td.init(app);
    }

    @After
    public void tearDown() {
        // Expected to stop the upload loop; the last test checks that.
        td.onDestroy();
        // Restores the default URL, so uploads in later tests fail and their rows stay queued for
        // the asserts.
        System.clearProperty(SERVER_URL);
    }

    /** The "data" object of every queued row, oldest first. */
    private List<JSONObject> queued() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // readData orders by id, so events come oldest first; 1000 is above any count these tests
        // queue.
        try (Cursor cursor = new DataBaseHelper(app).readData(1000)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject(cursor.getString(1));
                // Every row must wrap its data object together with the app id key.
                assertEquals("YOUR_TD_APP_ID", row.getString("appid"));
                events.add(row.getJSONObject("data"));
            }
        }
        return events;
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : queued()) {
            names.add(event.getString("#event_name"));
        }
        return names;
    }

    private JSONObject last() throws Exception {
        List<JSONObject> events = queued();
        // Never empty in these tests because setUp always queues the launch row; an empty list
        // would throw IndexOutOfBoundsException.
        return events.get(events.size() - 1);
    }

    private JSONObject lastProperties() throws Exception {
        return last().getJSONObject("properties");
    }

    @Test
    public void initQueuesLaunchWithDeviceFieldsThenInstallOnlyOnFirstRun() throws Exception {
        // Launch is queued before install, and both come from setUp's init.
        assertEquals(List.of("app_launch", "app_install"), names());
        JSONObject launch = queued().get(0).getJSONObject("properties");
        assertEquals("Android", launch.getString("#os"));
        assertTrue(launch.getInt("#screen_width") > 0);
        // Expects the default test screen to be below the large size class, so DeviceInfoBean
        // reports Phone.
        assertEquals("Phone", launch.getString("#device_type"));
        assertTrue(launch.has("#ram") && launch.has("#disk") && launch.has("#simulator"));
        // platform_id is the string "7" taken from the wrapper set in setUp.
        assertEquals("7", launch.getJSONObject("ymn_plugin_info").getString("platform_id"));
        assertEquals("demo", launch.getJSONObject("ymn_plugin_info").getString("platform_name"));

        // A second init after onDestroy is expected to add only another app_launch, because the
        // install event belongs to the first run alone.
        td.onDestroy();
        td.init(app);
        assertEquals(List.of("app_launch", "app_install", "app_launch"), names());
    }

    @Test
    public void trackAddsBaseFieldsAndAccountId() throws Exception {
        td.setAccountId("u42");
        td.track("level_up", new JSONObject().put("level", 5));

        JSONObject event = last();
        assertEquals("track", event.getString("#type"));
        assertEquals("level_up", event.getString("#event_name"));
        // Matches TimeUtil.getTime's pattern: a four-digit year, then the time down to three-digit
        // millis.
        assertTrue(event.getString("#time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        // The account id is sdk_app_id and the set id joined by an underscore: 1001 + "_" + u42.
        assertEquals("1001_u42", event.getString("#account_id"));
        JSONObject properties = event.getJSONObject("properties");
        // The caller's own properties are kept alongside the base fields checked below.
        assertEquals(5, properties.getInt("level"));
        assertEquals(app.getPackageName(), properties.getString("#bundle_id"));
        assertEquals("2.1", properties.getString("#app_version"));
        assertFalse(properties.getString("#install_time").isEmpty());
        // The int meta-data 1001 arrives as a string.
        assertEquals("1001", properties.getString("sdk_app_id"));
        assertEquals("cfg", properties.getString("config_id"));
        assertEquals("ch9", properties.getString("channel_id"));
        assertEquals("u42", properties.getString("biz_account_id"));
        assertFalse(properties.getString("trace").isEmpty());
        // Device fields such as #os appear on the launch event but not on a plain track.
        assertFalse(properties.has("#os"));
    }

    @Test
    public void distinctIdIsTheSetOneElseTheCachedOneElseANewCachedOne() throws Exception {
        String created = queued().get(0).getString("#distinct_id");
        // 36 characters is the length of a UUID string: 32 hex digits and 4 hyphens.
        assertEquals(36, created.length());
        // The generated id is cached under distinct_id in the SDK's preferences.
        assertEquals(created, SharedPreferencesUtils.getString("distinct_id"));

        // Overwriting the cache makes later events use the cached value while no id is set.
        SharedPreferencesUtils.put("distinct_id", "cached");
        td.track("a", null);
        assertEquals("cached", last().getString("#distinct_id"));

        // A set id wins over the cached one.
        td.setDistinctId("mine");
        td.track("b", null);
        assertEquals("mine", last().getString("#distinct_id"));
    }

    @Test
    public void initFlowReportsStateAndSplitsCodeFromMessage() throws Exception {
        td.initBeginEvent();
        assertEquals("sdk_init_begin", last().getString("#event_name"));
        // Begin events carry the current plugin's info.
        assertEquals("demo", lastProperties().getString("platform_name"));

        // Code 100 gives state 0, and the message splits at '|' into code E01 and msg timeout.
        td.initEndEvent(100, "E01|timeout");
        JSONObject properties = lastProperties();
        assertEquals("sdk_init_end", last().getString("#event_name"));
        assertEquals("7", properties.getString("platform_id"));
        assertEquals(0, properties.getInt("state"));
        assertEquals("E01", properties.getString("code"));
        assertEquals("timeout", properties.getString("msg"));

        // 101 gives state 1, and an empty part after '|' gives an empty msg.
        td.initEndEvent(101, "E01|");
        assertEquals(1, lastProperties().getInt("state"));
        assertEquals("E01", lastProperties().getString("code"));
        assertEquals("", lastProperties().getString("msg"));

        // Without a '|', the whole text becomes msg and code is empty.
        td.initEndEvent(101, "no code");
        assertEquals("", lastProperties().getString("code"));
        assertEquals("no code", lastProperties().getString("msg"));

        // A null message leaves msg out of the properties altogether.
        td.initEndEvent(101, null);
        assertFalse(lastProperties().has("msg"));
    }

    @Test
    public void loginFlowKeepsThePluginAndDropsOtherCodes() throws Exception {
        // The plugin passed here, not the one from setUp, is what the end event reports.
        td.loginBeginEvent(new YmnPluginWrapper("9", "other", 2));
        assertEquals("client_login_begin", last().getString("#event_name"));
        assertEquals(2, lastProperties().getInt("platform_version"));

        // 105 maps to state 1.
        td.loginEndEvent(105, "L1|denied");
        JSONObject properties = lastProperties();
        assertEquals("client_login_end", last().getString("#event_name"));
        assertEquals("9", properties.getString("platform_id"));
        assertEquals(1, properties.getInt("state"));
        assertEquals("L1", properties.getString("code"));
        assertEquals("denied", properties.getString("msg"));

        // Code 103 is expected to queue nothing, so the row count stays the same.
        int count = queued().size();
        td.loginEndEvent(103, "L1|x");
        assertEquals(count, queued().size());
    }

    @Test
    public void loginRequestsQueueNewAndOldInterfaceEvents() throws Exception {
        // New interface: the params are stored as the given string.
        td.loginRequestBeginEvent("token=1", "https://login.example/new");
        assertEquals("token=1", lastProperties().getString("request_params"));
        td.loginRequestEndEvent(0, 200, "ok");
        // The HTTP status 200 is stored as the string "200" under code.
        assertEquals("200", lastProperties().getString("code"));
        td.oldLoginRequestBeginEvent(new JSONObject().put("token", 2), "https://login.example/old");
        // Old interface: the JSONObject params are stored as their JSON text.
        assertEquals("{\"token\":2}", lastProperties().getString("request_params"));
        td.oldLoginRequestEndEvent(1, 500, "fail");
        assertEquals(1, lastProperties().getInt("state"));

        // Rows 0 and 1 are setUp's launch and install, so the four request events sit at indices 2
        // to 5.
        List<String> names = names();
        assertEquals(List.of("client_get_login_info_begin", "client_get_login_info_end",
                "client_login_request_begin_old", "client_login_request_end_old"), names.subList(2, 6));
    }

    @Test
    public void payEventsCarryTheLastOrderAndDropOtherCodes() throws Exception {
        td.orderBeginEvent(new JSONObject().put("amount", 6), "https://pay.example/order");
        assertEquals("https://pay.example/order", lastProperties().getString("url"));
        // The order number from the order end event is remembered for the trade events that
        // follow.
        td.orderEndEvent(0, 200, "ok", "NO1");
        assertEquals("NO1", lastProperties().getString("order_no"));

        td.payBeginEvent();
        assertEquals("client_trade_begin", last().getString("#event_name"));
        assertEquals("NO1", lastProperties().getString("order_no"));
        // 202 maps to state 2, and P9 is split off as the code.
        td.payEndEvent(202, "P9|cancel");
        JSONObject properties = lastProperties();
        assertEquals("client_trade_end", last().getString("#event_name"));
        assertEquals("NO1", properties.getString("order_no"));
        assertEquals(2, properties.getInt("state"));
        assertEquals("P9", properties.getString("code"));

        // 203 is expected to queue nothing.
        int count = queued().size();
        td.payEndEvent(203, "P9|x");
        assertEquals(count, queued().size());
    }

    @Test
    public void resumeAndPauseAreQueuedOnlyAfterConsent() throws Exception {
        // Without consent, only setUp's two rows stay queued.
        td.onResume();
        td.onPause();
        assertEquals(2, queued().size());

        // After consent, the same calls queue app_resume and app_pause.
        YmnUtilsdk.setAgreeprivacy(true);
        td.onResume();
        td.onPause();
        assertEquals(List.of("app_launch", "app_install", "app_resume", "app_pause"), names());
    }

    @Test
    public void uploadSendsQueuedRowsOnceTheServerAnswersAndStopsOnDestroy() throws Exception {
        // Waiting 4 s covers more than one 3 s upload round; with no server URL property each post
        // fails, so all three rows remain.
        td.track("level_up", null);
        Thread.sleep(4000);
        assertEquals(3, queued().size());

        int port;
        // Binding port 0 picks a free port, and the socket is closed so the receiver can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + "/bin/java";
        // Starts the receiver as a separate process from its source file; it prints each accepted
        // batch on one line.
        Process receiver = new ProcessBuilder(java, "stubs/AnalyticsReceiver.java", String.valueOf(port)).start();
        try {
            // post reads the property on every round, so the running task picks up the URL on its
            // next round without a restart.
            System.setProperty(SERVER_URL, "http://127.0.0.1:" + port + "/sync");
            // Polls for up to 100 × 200 ms = 20 s; rounds sent before the receiver listens fail,
            // and their rows stay for the next try.
            for (int i = 0; i < 100 && !queued().isEmpty(); i++) {
                Thread.sleep(200);
            }
            assertTrue(queued().isEmpty());
            BufferedReader out = new BufferedReader(new InputStreamReader(receiver.getInputStream()));
            // The first printed line is one batch, and all three rows fit since a batch holds up
            // to 50.
            JSONArray rows = new JSONArray(out.readLine());
            assertEquals(3, rows.length());
            // Index 2 is the tracked event, after launch and install, because rows are sent in id
            // order.
            assertEquals("level_up", rows.getJSONObject(2).getJSONObject("data").getString("#event_name"));

            // After onDestroy, tracking still queues a row, but no upload round is expected to
            // remove it within 4 s.
            td.onDestroy();
            td.track("after_destroy", null);
            Thread.sleep(4000);
            assertEquals(1, queued().size());
        } finally {
            // Kills the receiver even when an assertion fails.
            receiver.destroy();
        }
    }
}
