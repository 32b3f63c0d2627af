/*
 * Derives a terminal ID from the device's IMEI or CPU serial, Android ID and Wi-Fi MAC via
 * Md5Util.md5, and keeps a JSON record of those identifiers and the ID in a ".terminal" file, on
 * external storage when mounted and in app-private storage otherwise. getTerminalId recomputes the
 * ID on every call and compares it with the record: with no record it saves one and returns the
 * new ID; if any field differs it returns the saved ID and reports the change once; if all match
 * it returns the new ID. A record that cannot be parsed is deleted so the next call writes a new
 * one.
 */
package com.fentenix.openid.channel.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import com.fentenix.openid.channel.OpenIdSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalIdStore {
    private static final String TAG = "TerminalIdStore";
    /**
     * Static and never reset, so event 12001 is sent at most once per process even when the
     * identifiers change again.
     */
    private static boolean reported = false;

    /**
     * Reads the IMEI twice; if the reads disagree it is treated as unstable and the CPU serial
     * replaces it. Otherwise (both equal, or both null) the IMEI is read a third time, and a null
     * becomes the text "null" in the concatenation. E.g. IMEI "A", Android ID "B", MAC "C" gives
     * Md5Util.md5("ABC", "UTF-8").
     */
    private static String buildTerminalId(Context context) {
        String androidId;
        String imei = DeviceInfo.getImei(context);
        String imei2 = DeviceInfo.getImei(context);
        if ((imei == null || !imei.equals(imei2)) && (imei != null || imei2 != null)) {
            String cpuSerial = DeviceInfo.getCpuSerial();
            androidId = DeviceInfo.getAndroidId(context);
            imei2 = DeviceInfo.getMacAddress(context);
            imei = cpuSerial;
        } else {
            imei = DeviceInfo.getImei(context);
            androidId = DeviceInfo.getAndroidId(context);
            imei2 = DeviceInfo.getMacAddress(context);
        }
        return Md5Util.md5(imei + androidId + imei2, "UTF-8");
    }

    public static String getTerminalId() {
        String macAddress = DeviceInfo.getMacAddress(OpenIdSdk.getInstance().getAppContext());
        String androidId = DeviceInfo.getAndroidId(OpenIdSdk.getInstance().getAppContext());
        String imei = DeviceInfo.getImei(OpenIdSdk.getInstance().getAppContext());
        if (imei == null) imei = ""; // JSONObject.put drops a null value: the cached record would lack "imei" and never be compared
        String terminalId = buildTerminalId(OpenIdSdk.getInstance().getAppContext());
        boolean isExternalStorageMounted = DeviceInfo.isExternalStorageMounted();
        // The location follows the current mount state: if storage is unmounted, the internal file
        // is read, and if none exists a new record is written there.
        String cachedInfo = isExternalStorageMounted ? readExternalFile(".terminal") : readInternalFile(OpenIdSdk.getInstance().getAppContext(), ".terminal");
        DebugLog.logInfo(TAG, "cache terminal file:" + cachedInfo);
        // A missing file gives null, and a file of blank lines gives "" from readExternalFile;
        // both count as no record.
        if (TextUtils.isEmpty(cachedInfo)) {
            JSONObject info = new JSONObject();
            try {
                info.put("mac", macAddress);
                info.put("androidid", androidId);
                info.put("imei", imei);
                // The key is spelled "terminlid" and must match the read below and records already
                // saved.
                info.put("terminlid", terminalId);
                // Write errors are only logged, so the new ID is returned even when nothing was
                // saved.
                if (isExternalStorageMounted) {
                    writeExternalFile(info.toString(), ".terminal");
                } else {
                    writeInternalFile(info.toString(), OpenIdSdk.getInstance().getAppContext(), ".terminal");
                }
                DebugLog.logInfo(TAG, "return terminal info1:" + terminalId);
                return terminalId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject cached = new JSONObject(cachedInfo);
            // getString throws JSONException for a missing key, so a record that lost a
            // null-valued field counts as unreadable and is deleted below.
            String cachedMac = cached.getString("mac");
            String cachedAndroidId = cached.getString("androidid");
            String cachedImei = cached.getString("imei");
            String cachedTerminalId = cached.getString("terminlid");
            // Any difference keeps the first saved ID and leaves the record unchanged; e.g. after
            // the MAC changes, each later call still sees the old MAC and returns the old terminal
            // ID.
            if (!cachedMac.equals(macAddress) || !cachedAndroidId.equals(androidId) || !cachedImei.equals(imei) || !cachedTerminalId.equals(terminalId)) {
                if (!reported) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mac", macAddress);
                    params.put("androidid", androidId);
                    params.put("imei", imei);
                    params.put("terminlid", terminalId);
                    params.put("old_mac", cachedMac);
                    params.put("old_androidid", cachedAndroidId);
                    params.put("old_imei", cachedImei);
                    params.put("old_terminlid", cachedTerminalId);
                    OpenIdStats.reportEvent("12001", params);
                    reported = true;
                }
                DebugLog.logInfo(TAG, "return terminal info2:" + cachedTerminalId);
                return cachedTerminalId;
            }
        } catch (JSONException e) {
            // An unreadable record is deleted from the location chosen above and the newly
            // computed ID is returned, so the next call saves a fresh record.
            if (isExternalStorageMounted) {
                deleteExternalFile(".terminal");
            } else {
                deleteInternalFile(OpenIdSdk.getInstance().getAppContext(), ".terminal");
            }
            e.printStackTrace();
        }
        DebugLog.logInfo(TAG, "return terminal info3:" + terminalId);
        // Reached when all four saved values equal the current ones, so this ID is the saved one
        // as well.
        return terminalId;
    }

    private static void deleteExternalFile(String fileName) {
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".fentenix_openid" + File.separator + fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getLocalizedMessage());
        }
    }

    private static void deleteInternalFile(Context context, String fileName) {
        try {
            // getFileStreamPath resolves the name in the app's private files directory, where
            // openFileOutput and openFileInput also work.
            File file = context.getFileStreamPath(fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getLocalizedMessage());
        }
    }

    private static void writeExternalFile(String content, String fileName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                File dir = new File(externalStorageDirectory.getAbsolutePath() + File.separator + ".fentenix_openid");
                File file = new File(externalStorageDirectory.getAbsolutePath() + File.separator + ".fentenix_openid" + File.separator + fileName);
                // mkdir creates only this one folder; if it fails, createNewFile throws
                // IOException, which is logged and no record is saved.
                if (!dir.exists()) {
                    dir.mkdir();
                    file.createNewFile();
                } else if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(content.getBytes());
                fileOutputStream.close();
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getLocalizedMessage());
            }
        }
    }

    private static void writeInternalFile(String content, Context context, String fileName) {
        try {
            FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            output.write(content.getBytes());
            output.close();
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getLocalizedMessage());
        }
    }

    private static String readInternalFile(Context context, String fileName) {
        try {
            // A missing file makes openFileInput throw FileNotFoundException, caught below, so the
            // result is null.
            FileInputStream input = context.openFileInput(fileName);
            if (input == null) {
                return null;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // available() only sizes the buffer (1024 bytes when it reports 0); the loop still
            // reads until -1.
            byte[] buffer = new byte[input.available() == 0 ? 1024 : input.available()];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.close();
            input.close();
            return byteArrayOutputStream.toString();
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Joins non-blank lines without separators, so line breaks and blank lines are dropped;
     * returns null when storage is unmounted, the file is missing or reading fails.
     */
    private static String readExternalFile(String fileName) {
        String externalStorageState = Environment.getExternalStorageState();
        String content = "";
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".fentenix_openid" + File.separator + fileName);
                if (file.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        } else if (line.trim().length() > 0) {
                            content = content + line;
                        }
                    }
                    fileInputStream.close();
                    return content;
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getLocalizedMessage());
                return null;
            }
        }
        return null;
    }
}
