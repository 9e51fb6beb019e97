/*
 * Takes a one-time snapshot of device facts for analytics. The build strings, locale, time-zone
 * offset, data-partition size and emulator check come from field initialisers, which run before
 * the constructor body. The values that need a Context (Android id, screen size class, pixels,
 * carrier, memory, active network) are read in the constructor. Nothing is refreshed afterwards,
 * so a later network or time-zone change isn't seen. The zone offset is in hours and may be
 * fractional, so UTC+5:30 gives 19800000 / 3600000.0 = 5.5.
 */
package com.renvanex.ymnsdk.analytics.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备信息，创建时读取一次
 */
public class DeviceInfoBean {

    private final String os = "Android";
    private final String os_version = Build.VERSION.RELEASE;
    private final String device_id;
    private final String device_model = Build.MODEL;
    private final String device_type;
    private final String manufacturer = Build.MANUFACTURER;
    private final int screen_height;
    private final int screen_width;
    /**
     * Only the language code, such as "en", without the region.
     */
    private final String system_language = Locale.getDefault().getLanguage();
    private final String carrier;
    /** Total memory in bytes. */
    private final long ram;
    /** Total size of the data partition in bytes. */
    private final long disk = new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    /** Offset from UTC now, in hours. */
    private final double zone_offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    private final String network_type;
    /**
     * Checks the fingerprint and hardware name for substrings known from Android emulator images;
     * a device matching none of the three reports false.
     */
    private final boolean simulator = Build.FINGERPRINT.contains("generic")
            || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");

    public DeviceInfoBean(Context context) {
        device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Masking screenLayout leaves only the size class: small, normal, large or xlarge.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size classes are ordered, so large and xlarge both map to Tablet, and small and
        // normal map to Phone.
        device_type = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size in the current orientation, so height and width swap when the device is
        // rotated before creation.
        screen_height = metrics.heightPixels;
        screen_width = metrics.widthPixels;
        // The name of the registered network operator, which can be an empty string, for example
        // with no SIM.
        carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // totalMem is the total memory in bytes, not the free amount.
        ram = memoryInfo.totalMem;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives NONE; otherwise this is the type name, such as WIFI or MOBILE.
        network_type = network == null ? "NONE" : network.getTypeName();
    }

    public String getOs() {
        return os;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public int getScreen_height() {
        return screen_height;
    }

    public int getScreen_width() {
        return screen_width;
    }

    public String getSystem_language() {
        return system_language;
    }

    public String getCarrier() {
        return carrier;
    }

    public long getRam() {
        return ram;
    }

    public long getDisk() {
        return disk;
    }

    public double getZone_offset() {
        return zone_offset;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public boolean isSimulator() {
        return simulator;
    }
}
