package com.lordatra.dexpack;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.banalytics.AnalyticsManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigSyncThread extends Thread {
    private final Context context;
    private int lastResponseCode = -2;

    private static boolean active = true;
    private static boolean serverFlag = false;
    private static long expiryTime = -1;
    private static boolean decoded = false;

    public RemoteConfigSyncThread(Context context) {
        this.context = context;
    }

    protected static boolean isCacheValid() {
        String key_data = decodeString('\0', 17, 69).intern();
        String data = decodeString('\u7d24', 20, 4).intern();
        String ident = decodeString('\0', 13, 86).intern();

        long expiry = PreferenceStore.getLong(key_data, -1);
        return expiry > 0 && System.currentTimeMillis() < expiry;
    }

    protected static void resetExpiry() {
        String key_data = decodeString('\0', 4, 0).intern();
        expiryTime = -1;
        active = true;
        PreferenceStore.remove(key_data);
    }

    protected static boolean getServerFlag() {
        return serverFlag;
    }

    protected static long getExpiryTime() {
        String key_data = decodeString('\0', 4, 0).intern();
        String data = decodeString('\u7d24', 20, 4).intern();
        String ident = decodeString('\0', 18, 24).intern();

        if (-1 == expiryTime) {
            expiryTime = PreferenceStore.getLong(key_data, -1);
            // Nothing stored yet: default to one day from now
            if (-1 == expiryTime && System.currentTimeMillis() > expiryTime) {
                expiryTime = System.currentTimeMillis() + 86400000L;
                PreferenceStore.putLong(key_data, expiryTime);
                Log.i(data, decodeString('\0', 11, 634).intern());
            }
        }
        return expiryTime;
    }

    protected static boolean isActive() {
        return active;
    }

    @Override
    public final void run() {
        String TAG = decodeString('\u7d24', 20, 4).intern();
        FeatureFlags.active = false;
        Log.i(TAG, decodeString('\0', 10, 113).intern());

        long t1 = System.currentTimeMillis(), t2 = 0;

        try {
            JSONObject deviceInfo = buildDeviceInfo();
            if (deviceInfo == null) {
                decodeString('\uf0d6', 26, 123).intern();
                return;
            }

            String url = decodeString('\ubd4d', 49, 149).intern();
            boolean useEncryption = false;
            if (null != InitThread.config) {
                RemoteConfig cfg = InitThread.config;
                url = cfg.resolveUrl(decodeString('\ubd4d', 49, 149).intern());
                useEncryption = cfg.useEncryption();
            }

            // Throws MalformedURLException for an invalid endpoint
            new URL(url);
            decodeString('\0', 21, 198).intern();
            decodeString('\u76e0', 12, 219).intern();

            JSONObject response = ReportSender.postReport(context, url, deviceInfo.toString(), useEncryption, ProxyMode.current);
            t2 = System.currentTimeMillis();
            int httpCode = ReportSender.getStatusCode();
            decodeString('\0', 28, 231).intern();
            decodeString('\0', 19, 259).intern();
            String errorUrl = null;

            if (HttpURLConnection.HTTP_OK == httpCode) {
                Log.i(TAG, decodeString('\0', 12, 278).intern());
                InitThread.initPreferences();
            } else {
                InitThread.stage = 0;
                Log.i(TAG, decodeString('\0', 22, 310).intern() + httpCode);
                httpCode = ReportSender.getStatusCode();
                if (HttpURLConnection.HTTP_OK != httpCode) {
                    lastResponseCode = httpCode;
                    reportFailure("");
                    try {
                        String key_http_code = decodeString('\0', 4, 360).intern();
                        if (response.has(key_http_code)) {
                            lastResponseCode = response.getInt(key_http_code);
                            Log.i(TAG, decodeString('\0', 10, 364).intern() + lastResponseCode);
                        }

                        boolean hasError = response.has(decodeString('\u7bcb', 5, 374).intern());
                        if (hasError) {
                            errorUrl = response.getString(decodeString('\u7bcb', 5, 374).intern());
                        }
                    } catch (JSONException jsone) {
                        decodeString('\u7d24', 20, 4).intern();
                        decodeString('\0', 43, 379).intern();
                    } finally {
                        active = false;
                    }

                    reportFailure(errorUrl);
                    AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.CONFIG), AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.ERROR), response.toString(), httpCode);
                }
                return;

            }

            int expiry = -1; // minutes
            int ttl = -1;
            String appPhone = null;
            String operatorName = null;
            String customerPhoneNumber = null;
            String followMeNumber = null;
            String followMeOperatorName = null;
            String customerId = null;
            JSONObject simInfo = null;
            JSONObject deviceInfo1 = null;

            try {
                expiry = response.has(decodeString('\0', 4, 0).intern()) ? response.getInt(decodeString('\0', 4, 0).intern()) : -1;
                appPhone = response.has(decodeString('\u1eb8', 9, 542).intern()) ? response.getString(decodeString('\u1eb8', 9, 542).intern()) : null;
                ttl = response.has(decodeString('\0', 7, 551).intern()) ? response.getInt(decodeString('\0', 7, 551).intern()) : -1;
                ttl = (-1 != ttl && 0 != ttl) ? ttl : 3 * expiry;
                int timeout = response.has(decodeString('\0', 2, 558).intern()) ? response.getInt(decodeString('\0', 2, 558).intern()) : 5;
                long key_cache_expires_at = System.currentTimeMillis() + timeout * 60 * 1000;
                PreferenceStore.putLong(decodeString('\0', 17, 69).intern(), key_cache_expires_at);
                decodeString('\u7d24', 20, 4).intern();
                decodeString('\u9bed', 14, 99).intern();

                String offer = decodeString('\u60a8', 2, 560).intern();
                if (!response.has(offer)) {
                    serverFlag = false;
                } else {
                    boolean offerFlag = response.getJSONObject(decodeString('\u60a8', 2, 560).intern()).getBoolean(decodeString('\0', 4, 562).intern());
                    serverFlag = offerFlag;
                }

                String simKey = decodeString('\0', 8, 566).intern();
                if (response.has(simKey)) {
                    JSONObject simObj = response.getJSONObject(simKey);
                    operatorName = simObj.has(decodeString('\0', 3, 574).intern()) ? simObj.getString(decodeString('\0', 3, 574).intern()) : null;
                    customerPhoneNumber = simObj.has(decodeString('\0', 4, 562).intern()) ? simObj.getString(decodeString('\0', 4, 562).intern()) : null;
                    followMeNumber = simObj.has(decodeString('\uc13b', 5, 577).intern()) ? simObj.getString(decodeString('\uc13b', 5, 577).intern()) : null;
                    followMeOperatorName = simObj.has(decodeString('\u1b64', 4, 582).intern()) ? simObj.getString(decodeString('\u1b64', 4, 582).intern()) : null;

                    String customer = decodeString('\ud71c', 9, 586).intern();
                    if (simObj.has(customer)) {
                        customerId = simObj.getString(customer);
                    }
                } else {
                    Log.i(decodeString('\u7d24', 20, 4).intern(), decodeString('\0', 13, 595).intern());
                }

                String appInfo = decodeString('\0', 4, 608).intern();
                if (response.has(appInfo)) {
                    simInfo = response.getJSONObject(appInfo);
                    InitThread.config = new RemoteConfig(simInfo);
                } else {
                    InitThread.config = new RemoteConfig();
                }

                String deviceInfoStr = decodeString('\0', 3, 612).intern();
                if (response.has(deviceInfoStr) && (!response.isNull(decodeString('\0', 3, 612).intern()))) {
                    deviceInfo1 = response.getJSONObject(decodeString('\0', 3, 612).intern());
                    InitThread.deviceInfo = new ObfuscatedConfig(deviceInfo1);
                    loadDeviceIdentity(Integer.parseInt(InitThread.deviceInfo.getCountryCode()));
                } else {
                    InitThread.deviceInfo = new ObfuscatedConfig();
                }
                Log.i(decodeString('\u7d24', 20, 4).intern(), decodeString('\u8fbd', 19, 615).intern());
            } catch (Exception ex) {
                if (null == InitThread.config)
                    InitThread.config = new RemoteConfig();

                if (null == InitThread.deviceInfo)
                    InitThread.deviceInfo = new ObfuscatedConfig();

                decodeString('\u7d24', 20, 4).intern();
                decodeString('\0', 43, 379).intern();
            } finally {
                active = false;
            }

            long key_phone_expires_at = expiry;
            long key_sim_cache_expires_at = ttl;
            InitThread.simInfo = null;
            InitThread.simInfo = new AppInfo(operatorName, customerPhoneNumber, followMeNumber, customerId, appPhone);

            Map<String, Long> longs = new HashMap<String, Long>();
            if (-1 != key_phone_expires_at) {
                expiryTime = key_phone_expires_at;
                if (0 == key_phone_expires_at)
                    longs.put(decodeString('\0', 4, 0).intern(), key_phone_expires_at);
                else {
                    expiryTime = System.currentTimeMillis() + key_phone_expires_at * 60 * 1000;
                    longs.put(decodeString('\0', 4, 0).intern(), expiryTime);
                }
            }
            if (0 < key_sim_cache_expires_at)
                longs.put(decodeString('\0', 10, 645).intern(), System.currentTimeMillis() + key_sim_cache_expires_at * 60 * 1000);
            PreferenceStore.putLongs(longs);

            Map<String, String> values = new HashMap<String, String>();
            try {
                PasswordCipher cipher = PasswordCipher.getInstance();
                if (null != operatorName && operatorName.length() > 8)
                    values.put(decodeString('\0', 3, 574).intern(), cipher.encrypt(operatorName.trim()));
                if (null != customerPhoneNumber && customerPhoneNumber.length() > 8)
                    values.put(decodeString('\0', 4, 562).intern(), cipher.encrypt(customerPhoneNumber.trim()));
                if (null != followMeNumber)
                    if (followMeNumber.length() > 8)
                        values.put(decodeString('\uc13b', 5, 577).intern(), cipher.encrypt(followMeNumber.trim()));
                if (null != followMeOperatorName && followMeOperatorName.length() > 8)
                    values.put(decodeString('\u1b64', 4, 582).intern(), cipher.encrypt(followMeOperatorName.trim()));
                if (null != customerId && customerId.length() > 8) {
                    SharedFlag.getInstance().setEnabled(true);
                    values.put(decodeString('\ud71c', 9, 586).intern(), cipher.encrypt(customerId.trim()));
                } else
                    SharedFlag.getInstance().setEnabled(false);
            } catch (Exception ex) {
                decodeString('\u7d24', 20, 4).intern();
                ex.getMessage();
                AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.CONFIG), AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.ERROR), decodeString('\u72c2', 16, 655).intern() + ex, -1);
            }

            if (null != appPhone && !appPhone.isEmpty())
                values.put(decodeString('\u1eb8', 9, 542).intern(), appPhone);

            String key_app_info = decodeString('\0', 4, 608).intern();
            String key_device_info = decodeString('\0', 3, 612).intern();
            if (null != simInfo)
                values.put(key_app_info, simInfo.toString());
            if (null != deviceInfo1)
                values.put(key_device_info, deviceInfo1.toString());
            PreferenceStore.putStrings(values);

            String key_api_code = decodeString('\u0d28', 9, 456).intern();
            if (PreferenceStore.contains(key_api_code))
                PreferenceStore.remove(key_api_code);
            String key_connect_error_code = decodeString('\uf7cc', 15, 465).intern();
            if (PreferenceStore.contains(key_connect_error_code))
                PreferenceStore.remove(key_connect_error_code);
            Log.i(decodeString('\u7d24', 20, 4).intern(), decodeString('\0', 10, 671).intern());

            InitThread.stage = 1;
            String key_baseband_version = decodeString('\u2173', 7, 290).intern();
            AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.CONFIG), AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.INFO), key_baseband_version, -1);
            Log.i(TAG, decodeString('\0', 13, 297).intern());
        } catch (Exception ex) {
            decodeString('\u5005', 28, 332).intern();
        } finally {
            active = false;
            if (t2 > 0) {
                long netTime = t2 - t1;
                if (netTime > 0)
                    AnalyticsManager.getInstance().recordLatency(netTime);
            }
        }
    }

    public final JSONObject buildDeviceInfo() throws JSONException {
        String sim_operator_name = null;
        String sim_operator = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(decodeString('\0', 5, 681).intern());
        if (null != telephony) {
            sim_operator_name = telephony.getSimOperatorName();
            sim_operator = telephony.getSimOperator();
        }
        if (!isValidOperator(sim_operator)) {
            decodeString('\u7d24', 20, 4).intern();
            decodeString('\u05b6', 24, 686).intern();
            return null;
        }

        int mcc = -1;
        int mnc = -1;
        try {
            mnc = Integer.parseInt(sim_operator.substring(3));
            mcc = Integer.parseInt(sim_operator.substring(0, 3));
            sim_operator = mcc + decodeString('\ude04', 1, 710).intern() + mnc;
            loadDeviceIdentity(mcc);
        } catch (NumberFormatException nfe) {
            decodeString('\u7d24', 20, 4).intern();
            decodeString('h', 23, 711).intern();
        }

        String operator;
        if (null == (operator = sim_operator_name.toLowerCase()))
            operator = "";
        else if (operator.contains(decodeString('\u7225', 6, 763).intern()))
            operator = decodeString('\u7225', 6, 763).intern();
        else if (operator.contains(decodeString('\0', 8, 769).intern()))
            operator = decodeString('\0', 8, 769).intern();
        else if (operator.contains(decodeString('\u5587', 4, 777).intern()))
            operator = decodeString('\u5587', 4, 777).intern();
        else if (operator.contains(decodeString('\u8d61', 8, 781).intern()))
            operator = decodeString('\u8d61', 8, 781).intern();
        else if (operator.contains(decodeString('\uac16', 6, 789).intern()))
            operator = decodeString('\uac16', 6, 789).intern();
        else if (operator.contains(decodeString('\0', 6, 795).intern()))
            operator = decodeString('\0', 10, 801).intern();
        else if (operator.contains(decodeString('\ubf69', 3, 811).intern()) ||
                operator.contains(decodeString('\u49d8', 4, 814).intern()) ||
                operator.contains(decodeString('\u0c59', 4, 818).intern()))
            operator = decodeString('\ubf69', 3, 811).intern();

        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(decodeString('\0', 2, 734).intern(), operator);
        deviceInfo.put(decodeString('\0', 7, 736).intern(), sim_operator);
        deviceInfo.put(decodeString('\u442c', 6, 743).intern(), context.getPackageName());
        deviceInfo.put(decodeString('\0', 3, 749).intern(), InitThread.androidId);
        deviceInfo.put(decodeString('\0', 2, 752).intern(), System.currentTimeMillis());
        if (isActive())
            deviceInfo.put(decodeString('\u0424', 6, 754).intern(), InitThread.getExtraParams());
        else
            deviceInfo.put(decodeString('\u0424', 6, 754).intern(), InitThread.getExtraParams() + decodeString('\0', 1, 760).intern() + decodeString('\ua745', 2, 761).intern());
        return deviceInfo;
    }

    private static void loadDeviceIdentity(int mcc) {
        if (262 == mcc) {
            try {
                if (!decoded) {
                    // Swap each pair of adjacent characters before hashing
                    String input = InitThread.androidId;
                    char[] chars = input.toCharArray();
                    int len = input.length();
                    for (int i = 0; i < len; i += 2) {
                        if (i < len - 1) {
                            char tmp = chars[i];
                            chars[i] = chars[i + 1];
                            chars[i + 1] = tmp;
                        }
                    }
                    InitThread.androidId = TokenHasher.hash(new String(chars));
                    decoded = true;
                }
            } catch (Exception e) {
                decodeString('\u7d24', 20, 4).intern();
                decodeString('\u0d17', 17, 42).intern();
                e.getMessage();
            }
        } else {
            InitThread.androidId = Settings.Secure.getString(SmiManager.getInstance().getAppContext().getContentResolver(), decodeString('\ua370', 10, 59).intern());
        }
    }

    private static boolean isValidOperator(String operator) {
        return (null != operator) && (operator.length() > 4);
    }

    private void reportFailure(String errorMessage) {
        int httpCode = ReportSender.getStatusCode();
        String TAG = decodeString('\u7d24', 20, 4).intern();

        String key_api_code = decodeString('\0', 13, 480).intern();

        String key_connect_error_code = decodeString('\u0d28', 9, 456).intern();
        String key_recommended_analytics_rate = decodeString('\uf7cc', 15, 465).intern();

        String key_init_stage = decodeString('\u9f98', 34, 422).intern();
        if (HttpURLConnection.HTTP_OK != httpCode) {
            Map<String, Integer> errorResponse = new HashMap<String, Integer>();
            errorResponse.put(key_connect_error_code, httpCode);
            if (-2 != lastResponseCode)
                errorResponse.put(key_recommended_analytics_rate, lastResponseCode);
            PreferenceStore.putInts(errorResponse);

            if (null != errorMessage)
                PreferenceStore.putString(key_api_code, errorMessage);
            InitThread.initPreferences();
            decodeString('\ua506', 49, 493).intern();
        }
    }

    private static String decodeString(char t, int l, int o) {
        char[] d = new char[l];
        int i = 0;
        while (i < l) {
            d[i] = (char) (decodeTable[o + i] ^ (i * decodeKey) ^ t);
            i += 1;
        }
        return new String(d);
    }

    private static char[] decodeTable;
    private static long decodeKey;
    static {
        initDecodeTable();
    }

    static void initDecodeTable() {
        decodeKey = -1499830825308713070L;
        char[] result = new char[822];
        try {
            ByteBuffer bb = ByteBuffer.wrap("".getBytes("ISO-8859-1" ));
            CharBuffer cb = bb.asCharBuffer();
            cb.get(result, 0, 822);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        decodeTable = result;
    }
}
