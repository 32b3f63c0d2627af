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
    private static final String TAG = "n";
    private static boolean reported = false;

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
        String buildTerminalId = buildTerminalId(OpenIdSdk.getInstance().getAppContext());
        boolean isExternalStorageMounted = DeviceInfo.isExternalStorageMounted();
        String readExternalFile = isExternalStorageMounted ? readExternalFile(".terminal") : readInternalFile(OpenIdSdk.getInstance().getAppContext(), ".terminal");
        DebugLog.logInfo(TAG, "cache terminal file:" + readExternalFile);
        if (TextUtils.isEmpty(readExternalFile)) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("mac", macAddress);
                jSONObject.put("androidid", androidId);
                jSONObject.put("imei", imei);
                jSONObject.put("terminlid", buildTerminalId);
                if (isExternalStorageMounted) {
                    writeExternalFile(jSONObject.toString(), ".terminal");
                } else {
                    writeInternalFile(jSONObject.toString(), OpenIdSdk.getInstance().getAppContext(), ".terminal");
                }
                DebugLog.logInfo(TAG, "return terminal info1:" + buildTerminalId);
                return buildTerminalId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jSONObject2 = new JSONObject(readExternalFile);
            String string = jSONObject2.getString("mac");
            String string2 = jSONObject2.getString("androidid");
            String string3 = jSONObject2.getString("imei");
            String string4 = jSONObject2.getString("terminlid");
            if (!string.equals(macAddress) || !string2.equals(androidId) || !string3.equals(imei) || !string4.equals(buildTerminalId)) {
                if (!reported) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("mac", macAddress);
                    hashMap.put("androidid", androidId);
                    hashMap.put("imei", imei);
                    hashMap.put("terminlid", buildTerminalId);
                    hashMap.put("old_mac", string);
                    hashMap.put("old_androidid", string2);
                    hashMap.put("old_imei", string3);
                    hashMap.put("old_terminlid", string4);
                    OpenIdStats.reportEvent("12001", hashMap);
                    reported = true;
                }
                DebugLog.logInfo(TAG, "return terminal info2:" + string4);
                return string4;
            }
        } catch (JSONException e2) {
            if (isExternalStorageMounted) {
                deleteExternalFile(".terminal");
            } else {
                deleteInternalDir(OpenIdSdk.getInstance().getAppContext(), ".terminal");
            }
            e2.printStackTrace();
        }
        DebugLog.logInfo(TAG, "return terminal info3:" + buildTerminalId);
        return buildTerminalId;
    }

    private static void deleteExternalFile(String str) {
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".fentenix_openid" + File.separator + str);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getLocalizedMessage());
        }
    }

    private static void deleteInternalDir(Context context, String str) {
        try {
            File dir = context.getFileStreamPath(str);
            if (dir != null && dir.exists()) {
                dir.delete();
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getLocalizedMessage());
        }
    }

    private static void writeExternalFile(String str, String str2) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                File file = new File(externalStorageDirectory.getAbsolutePath() + File.separator + ".fentenix_openid");
                File file2 = new File(externalStorageDirectory.getAbsolutePath() + File.separator + ".fentenix_openid" + File.separator + str2);
                if (!file.exists()) {
                    file.mkdir();
                    file2.createNewFile();
                } else if (!file2.exists()) {
                    file2.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                fileOutputStream.write(str.getBytes());
                fileOutputStream.close();
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getLocalizedMessage());
            }
        }
    }

    private static void writeInternalFile(String str, Context context, String str2) {
        try {
            FileOutputStream openFileOutput = context.openFileOutput(str2, Context.MODE_PRIVATE);
            openFileOutput.write(str.getBytes());
            openFileOutput.close();
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getLocalizedMessage());
        }
    }

    private static String readInternalFile(Context context, String str) {
        try {
            FileInputStream openFileInput = context.openFileInput(str);
            if (openFileInput == null) {
                return null;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bArr = new byte[openFileInput.available() == 0 ? 1024 : openFileInput.available()];
            while (true) {
                int read = openFileInput.read(bArr);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(bArr, 0, read);
            }
            byteArrayOutputStream.close();
            openFileInput.close();
            return byteArrayOutputStream.toString();
        } catch (Exception e) {
            DebugLog.logError(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    private static String readExternalFile(String str) {
        String externalStorageState = Environment.getExternalStorageState();
        String str2 = "";
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".fentenix_openid" + File.separator + str);
                if (file.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        } else if (readLine.trim().length() > 0) {
                            str2 = str2 + readLine;
                        }
                    }
                    fileInputStream.close();
                    return str2;
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.getLocalizedMessage());
                return null;
            }
        }
        return null;
    }
}
