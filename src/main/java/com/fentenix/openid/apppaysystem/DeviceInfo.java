/*
 * Gathers device and environment facts through one shared instance that holds the application
 * Context: identifiers, IP addresses, screen size, CPU and disk figures, OS build strings and,
 * when both location permissions are granted, the last known location and GSM cell. init must run
 * first with a Context, because many lookups go through that stored Context and return null, an
 * empty string, zero or a fallback while it is unset. Most values are read once and cached in
 * fields on first success, so later calls return the same value even if the device changes.
 * Network type, time zone, Android ID and location are read again on each call.
 */
package com.fentenix.openid.apppaysystem;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

import com.fentenix.openid.apppaysystem.util.HashUtil;

/**
 * 获取设备的硬件信息
 */
public final class DeviceInfo {

    private String logTag = "Global";

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static DeviceInfo instance;
    /*
     * 在程序任意位置都可以获取到的上下文句柄
     */
    private Context context;
    /*
     * 是否是调试状态，默认false,在初始化的时候根据应用的配置设置
     */
    private boolean debuggable = false;
    /*
     * 上次位置
     */
    private Location lastLocation;

    /**
     * Each of these cached strings is null until its getter first succeeds, and is then returned
     * unchanged for the life of the instance.
     */
    private String imei;
    private String wlanIpAddress;
    private String model;
    private String manufacturer;
    private String resolution;

    private String cpuInfo;
    private String uuidHash;

    private String osVersion;

    /**
     * Cached result of getDiskSpaceInfo; reset to null when a query fails, so it is only kept
     * after a full success.
     */
    private JSONObject diskSpaceInfo;

    /**
     * 会话标识，初始化时随机生成的UUID
     */
    private String sessionId = null;
    /**
     * 是否初始化标志
     */
    private boolean initialized = false;

    /**
     * Hands this instance to a new LocationUpdateListener; the listener object is not kept in any
     * field here.
     */
    public DeviceInfo() {
        new LocationUpdateListener(this);
    }

    /**
     * Creates the instance on first use but does not call init, so callers still need
     * init(Context) before the Context-based lookups work.
     */
    public synchronized static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 返回上次位置
     */
    public final Location getLastLocation() {
        /*
         * 获取权限系统，检测权限是否已经开启
         */
        try {
            // Without a Context this throws, and the catch below returns whatever location an
            // earlier call stored.
            PackageManager pm = context.getPackageManager();
            boolean fineLocationEnabled = PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());
            boolean coarseLocationEnabled = PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName());

            // Both fine and coarse permissions must be granted; with only one, the location from
            // an earlier call is returned unchanged.
            if (fineLocationEnabled && coarseLocationEnabled) {

                // FIXME: 检测定位服务是否开启
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // With an empty Criteria and enabledOnly true, the best enabled provider is
                // chosen; if none is enabled the null provider makes getLastKnownLocation throw,
                // which is swallowed. A null location result does overwrite the earlier stored
                // one.
                lastLocation = lm.getLastKnownLocation(lm.getBestProvider(new Criteria(), true));
            }
        } catch (Exception ignored) {}
        return lastLocation;
    }

    /**
     * Returns null rather than throwing when no Context is set, so callers that cast and use the
     * result must handle null.
     */
    public final Object getSystemService(String name) {
        if (context != null) {
            return context.getSystemService(name);
        }
        return null;
    }

    /**
     * Calling init again replaces the session ID with a fresh random UUID and re-reads the
     * debuggable flag.
     */
    public final void init(Context context) {
        setContext(context);
        initialized = true;
        // 直接初始化UUID 作为 Statics session ID
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * 返回当前保存的Context
     *
     * @return Context
     */
    public final Context getContext() {
        if (context == null) {
            Log.e(logTag, "Global's Context is NULL");
        }
        return context;
    }

    /**
     * 保存一个Context变量
     *
     * @param context 上下文句柄
     */
    public final void setContext(Context context) {
        // Keeps the application Context rather than the one passed in, so a short-lived Activity
        // is not held by the singleton; a null argument throws here.
        this.context = context.getApplicationContext();
        try {
            // FLAG_DEBUGGABLE mirrors the manifest's debuggable setting; any failure reading it
            // leaves debuggable false.
            this.debuggable = (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

            if (debuggable) {
                Log.w("Global", "HEY MAN!! DEBUG is ON");
            }
        } catch (Exception e) {
            debuggable = false;
        }
    }

    /*
     * statics
     */
    public final void saveStatisticsTime() {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("statistics_soft_list_time", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor sharedata = prefs.edit();
            // commit writes synchronously and blocks until the timestamp is stored.
            sharedata.putLong("statistics_soft_list_time", System.currentTimeMillis());
            sharedata.commit();
        }
    }

    public final long getStatisticsTime() {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("statistics_soft_list_time", Context.MODE_MULTI_PROCESS);
            // Returns 0 when no time was ever saved or no Context is set, so 0 means never saved.
            return prefs.getLong("statistics_soft_list_time", 0);
        } else return 0;
    }

    public final Looper getMainLooper() {
        if (context != null) {
            return context.getMainLooper();
        } else {
            return null;
        }
    }

    public final String getPackageName() {
        if (context != null) {
            return context.getPackageName();
        }
        return null;
    }

    public final File getFilesDir() {
        if (context != null) {
            return context.getFilesDir();
        } else {
            return null;
        }
    }

    public final String getUuid() {
        // Returns the per-init session ID, not a device identifier; null before init.
        return sessionId;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final String getImei() {
        if (imei != null) {
            return imei;
        }

        // On any failure, including no Context or a denied phone permission, N/A is cached and
        // never retried. A null from getDeviceId is not cached, so the next call tries again.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            imei = "N/A";
        }
        return imei;
    }

    /*
     * 返回wlan0网卡的第一个IPv4地址
     */
    public final String getWlanIp() {
        // Only a found address is cached; when none is found null is returned and the scan runs
        // again on the next call.
        if (wlanIpAddress != null) {
            return wlanIpAddress;
        }
        try {

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface iface : interfaces) {
                // The display name must be exactly wlan0; a Wi-Fi interface under any other name
                // yields null.
                if (iface.getDisplayName().equals("wlan0")) {
                    List<InetAddress> inetAddresses = Collections.list(iface.getInetAddresses());
                    for (InetAddress inetAddress : inetAddresses) {
                        if (inetAddress instanceof Inet4Address) {
                            return wlanIpAddress = inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(logTag, "getHardwareAddress fail", e);
        }
        return null;
    }

    /**
     * 返回内网ip地址
     */
    public final String getLocalIp() {
        // Returns an empty string when there is no network, and null when no address is found.
        if (AppStatus.isNetworkAvailable()) {
            // On Wi-Fi the result is the wlan0 address from getWlanIp, which may be null.
            if (AppStatus.isWifi())
                return getWlanIp();
            try {
                // Off Wi-Fi, the first IPv4 address that is not loopback, such as the mobile one.
                for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress inetAddress : Collections.list(iface.getInetAddresses())) {
                        if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException ignored) {}
            return null;
        } else
            return "";
    }

    public final String getResolution() {
        if (resolution != null) {
            return resolution;
        }

        int screenWidth = 0, screenHeight = 0;
        // Without a Context this throws NullPointerException; unlike most getters here it is not
        // caught.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Example: a 1080 by 1920 display gives 1080*1920. The value is cached, so a later
        // rotation does not change it.
        resolution = new StringBuilder().append(screenWidth).append("*")
                .append(screenHeight).toString();
        return resolution;
    }

    /**
     * 获取网络类型
     *
     * @return 网络类型名称
     */
    public final String getNetworkType() {
        return AppStatus.getNetworkState().getType().getName();
    }

    /**
     * 获取网络名称
     *
     * @return 网络名称

     */
    public final String getNetworkName() {
        String network = AppStatus.getNetworkName();
        // A null name becomes an empty string so callers never receive null.
        return network == null ? "" : network;
    }

    public final String getCpuInfo() {
        if (cpuInfo != null) {
            return cpuInfo;
        }

        String[] info = {"", ""};
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);

            // Splits the first line of /proc/cpuinfo on whitespace and joins tokens from the third
            // on, each followed by a space. Example: Processor : ARMv7 rev 2 gives ARMv7 rev 2
            // with a trailing space.
            String[] arrayOfString = localBufferedReader.readLine().split(
                    "\\s+");

            for (int i = 2; i < arrayOfString.length; i++) {
                info[0] = info[0] + arrayOfString[i] + " ";
            }

            arrayOfString = localBufferedReader.readLine().split("\\s+");// 取第二行

            // If the second line has fewer than three tokens the exception is caught, and the
            // first-line result is still cached and returned.
            info[1] = info[1] + arrayOfString[2];

            localBufferedReader.close();

        } catch (Exception e) {
            Log.e(logTag, "getCpuInfo fail", e);
        } finally {
            // Closes the FileReader on every path, including when reading fails before the close
            // above.
            IoUtils.closeReader(fr);
        }
        // On a failure what was read so far, possibly an empty string, is cached and never retried.
        cpuInfo = info[0];
        return cpuInfo;
    }

    public final JSONObject getDiskSpaceInfo() {
        try {
            if (diskSpaceInfo != null) {
                return diskSpaceInfo;
            }
            // The object is created before the storage queries, so a query that throws leaves a
            // partly filled object that is discarded below.
            diskSpaceInfo = new JSONObject();

            long external_space = StorageHelper.getExternalStorage()
                    .getAvailableSize();
            long innernal_space = StorageHelper.getCacheStorage()
                    .getAvailableSize();

            // Keys are external and innernal, spelled as written here.
            diskSpaceInfo.put("external", external_space);

            diskSpaceInfo.put("innernal", innernal_space);

            return diskSpaceInfo;

        } catch (Exception e) {
            Log.e(logTag, "get disk space fail", e);
        }
        // On failure nothing stays cached, so the next call queries again.
        diskSpaceInfo = null;
        return null;
    }

    /**
     * 返回 设备型号
     *
     * @return 设备型号
     */
    public final String getModel() {
        if (model != null) {
            return model;
        }
        model = Build.MODEL;
        return model;
    }

    public final String getManufacturer() {
        if (manufacturer != null) {
            return manufacturer;
        }
        manufacturer = Build.MANUFACTURER;
        return manufacturer;
    }

    /**
     * 返回 操作系统版本
     *
     * @return 操作系统版本
     */
    public final String getOsVersion() {
        if (osVersion != null) {
            return osVersion;
        }
        // Example: a release string of 13 gives Android 13.
        osVersion = "Android " + Build.VERSION.RELEASE;
        return osVersion;
    }

    /**
     * 返回BuildId
     *
     * @return buildId
     */
    public final String getBuildId() {
        // Read from Build on each call and not cached.
        return Build.DISPLAY;
    }

    /**
     * 时区
     *
     * @return timezone
     */
    public final String getTimeZoneName() {
        TimeZone tz = TimeZone.getDefault();
        // Passing false gives the standard-time short name even while daylight saving time is in
        // effect.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

	public final String getHashedDeviceId() {
		if (uuidHash != null) {
			return uuidHash;
		}

		// IMEI, Android ID and MAC are joined with no separator before hashing. The hash reflects
		// the values seen on the first call only, since later calls return the cached result.
		uuidHash = HashUtil.hash(getImei() + getAndroidId() + WifiMacHelper.getMacAddress());
		return uuidHash;
	}

	public final String getAndroidId() {
		if (context != null) {
			// Read on every call, not cached; a null setting becomes an empty string.
			String result = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			return result == null ? "" : result;
		}
		return "";
	}

	public final String getDeviceType() {
		// The mask keeps only the size bits of screenLayout; LARGE or XLARGE counts as pad. Needs
		// a Context, with no null check.
		boolean isPad = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		return isPad ? "pad" : "phone";
	}
    public final GsmCellLocation getCellLocation() {
        try {

            PackageManager pm = context.getPackageManager();
            boolean fineLocationEnabled = PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());
            boolean coarseLocationEnabled = PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName());

            // Same rule as getLastLocation: both location permissions must be granted, otherwise
            // null.
            if (fineLocationEnabled && coarseLocationEnabled) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // On a non-GSM network the cast throws and the catch returns null.
                return (GsmCellLocation) tm.getCellLocation();
            }
        } catch (Exception ignored) {}
        return null;
    }
}
