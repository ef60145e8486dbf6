package com.lordatra.dexpack;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lordatra.smi.SmiManager;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ClientConnectionManager;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.client.DefaultHttpClient;

import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.http.HttpResponse;
import org.apache.http.Header;

import org.apache.http.entity.StringEntity;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpConnectionParams;

import org.apache.http.impl.conn.DefaultHttpRoutePlanner;

import org.apache.http.util.EntityUtils;

public final class ReportSender {
    private static int sequence = 1;
    private static char[] charTable;
    private static HttpParams connectionConfig;
    private static long xorKey;
    private static SchemeRegistry headers;
    private static ClientConnectionManager httpClient;
    private static int connectTimeout;
    private static int socketTimeout;
    private static int timerDelay;
    private static String encoding;
    private static int maxAttempts;
    private static int statusCode;
    private static int httpPort;
    private static int httpsPort;
    private static String deviceId;
    private static String localIp;
    private static int altSequence;

    static {
        initCharTable();
        connectTimeout = 10;
        socketTimeout = 5;
        timerDelay = 10;
        encoding = decodeString('\u3486', 5, 612).intern();
        maxAttempts = 2;
        statusCode = 200;
        httpPort = 80;
        httpsPort = 443;
        deviceId = "";
        localIp = null;
        int next = sequence + 77;
        altSequence = next % 128;
        if (next % 2 != 0) {
            int trap = 97 / 0;
        }
    }

    /**
     * Get status code
     * @return status
     */
    public static int getStatusCode() {
        int current = altSequence;
        int next = current + 93;
        sequence = next % 128;
        int code = statusCode;
        int step = current + 55;
        sequence = step % 128;
        if (step % 2 != 0) {
            return code;
        }
        throw null;
    }

    private static String getStorageSpace() {
        try {
            StatFs statFs = new StatFs(SmiManager.getInstance().getAppContext().getCacheDir().getParent());
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt < 18) {
                String available = String.valueOf((long) statFs.getBlockSize() * statFs.getAvailableBlocks() / 1048576L);
                int next = altSequence + 117;
                sequence = next % 128;
                return available;
            }
            int next = sequence + 75;
            altSequence = next % 128;
            long availableBytes = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            long totalBytes = statFs.getTotalBytes();
            long available;
            long total;
            if (next % 2 != 0 ? sdkInt < 103 : sdkInt < 26) {
                available = availableBytes / 1048576L;
                total = totalBytes / 1048576L;
            } else {
                available = availableBytes / 1000000L;
                total = totalBytes / 1000000L;
            }
            return new StringBuilder().append(available).append(decodeString('\u0000', 1, 9).intern()).append(total).toString();
        } catch (Exception e) {
            decodeString('\u0000', 13, 71).intern();
            decodeString('\u92a5', 23, 571).intern();
            AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.ERROR), AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.WARNING),
                    new StringBuilder().append(decodeString('\u0000', 18, 594).intern()).append(e).toString(), -1);
            return "";
        }
    }

    private static boolean isMissingMarker(String url) {
        int next = altSequence + 85;
        sequence = next % 128;
        boolean result = true;
        boolean fallback;
        if (next % 2 == 0) {
            if (url == null) {
                int step = altSequence + 87;
                sequence = step % 128;
                return result;
            }
            fallback = true;
        } else {
            if (url == null) {
                result = false;
                int step = altSequence + 87;
                sequence = step % 128;
                return result;
            }
            fallback = false;
        }
        if (!url.contains(decodeString('\u0000', 7, 429).intern())) {
            result = fallback;
        }
        int step = altSequence + 87;
        sequence = step % 128;
        return result;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decodeString(char key, int length, int offset) {
        int next = sequence + 33;
        altSequence = next % 128;
        char[] chars;
        int index;
        if (next % 2 != 0) {
            chars = new char[length];
            index = 1;
        } else {
            chars = new char[length];
            index = 0;
        }
        for (; index < length; index++) {
            chars[index] = (char) (charTable[offset + index] ^ index * xorKey ^ key);
        }
        String result = new String(chars);
        int step = sequence + 57;
        altSequence = step % 128;
        if (step % 2 == 0) {
            return result;
        }
        throw null;
    }

    private static String getWebViewVersion() {
        int next = altSequence + 85;
        sequence = next % 128;
        String version = null;
        if (SmiManager.getInstance().getAppContext() != null) {
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    PackageInfo currentWebViewPackage = WebView.getCurrentWebViewPackage();
                    if (currentWebViewPackage != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(currentWebViewPackage.packageName);
                        sb.append(decodeString('\u0000', 1, 9).intern());
                        sb.append(currentWebViewPackage.versionName);
                        version = sb.toString();
                    }
                } else {
                    PackageInfo packageInfo = SmiManager.getInstance().getAppContext().getPackageManager().getPackageInfo(decodeString('\u67c3', 18, 524).intern(), 0);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(packageInfo.packageName);
                    sb2.append(decodeString('\u0000', 1, 9).intern());
                    sb2.append(packageInfo.versionName);
                    version = sb2.toString();
                    int step = altSequence + 1;
                    sequence = step % 128;
                }
            } catch (PackageManager.NameNotFoundException e) {
                decodeString('\u0000', 13, 71).intern();
                decodeString('\u0000', 12, 542).intern();
            }
        }
        decodeString('\u0000', 13, 71).intern();
        decodeString('\u0000', 17, 554).intern();
        return version;
    }

    private static void initClient(String url) {
        try {
            URL parsedUrl = new URL(url);
            int port = parsedUrl.getPort();
            String protocol = parsedUrl.getProtocol();
            boolean reset;
            if (protocol.equals(decodeString('\u0000', 4, 0).intern())) {
                int next = sequence + 115;
                altSequence = next % 128;
                if (port != -1 || httpPort == 80) {
                    reset = false;
                } else {
                    httpPort = 80;
                    reset = true;
                }
            } else if (!protocol.equals(decodeString('\u61fe', 5, 4).intern()) || port != -1) {
                reset = false;
            } else {
                int next = sequence + 41;
                int current = next % 128;
                altSequence = current;
                if (next % 2 != 0 ? httpsPort == 29123 : httpsPort == 443) {
                    reset = false;
                } else {
                    httpsPort = 443;
                    current += 83;
                    sequence = current % 128;
                    reset = true;
                }
            }
            // Rebuild the connection setup on first use or when a default port had to be restored.
            if (headers == null || reset) {
                headers = new SchemeRegistry();
                headers.register(new Scheme(decodeString('\u0000', 4, 0).intern(), PlainSocketFactory.getSocketFactory(), httpPort));
                headers.register(new Scheme(decodeString('\u61fe', 5, 4).intern(), new TlsSocketFactory(), httpsPort));
                connectionConfig = new BasicHttpParams();
                if (!AppMode.debugEnabled) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        timerDelay = connectTimeout;
                    } else {
                        HttpConnectionParams.setConnectionTimeout(connectionConfig, connectTimeout * 1000);
                        HttpConnectionParams.setSoTimeout(connectionConfig, connectTimeout * 1000);
                    }
                } else {
                    int next = altSequence + 1;
                    sequence = next % 128;
                    if (Build.VERSION.SDK_INT < 21) {
                        HttpConnectionParams.setConnectionTimeout(connectionConfig, socketTimeout * 1000);
                        HttpConnectionParams.setSoTimeout(connectionConfig, socketTimeout * 1000);
                    } else {
                        timerDelay = socketTimeout;
                    }
                }
                if (httpClient != null) {
                    httpClient.shutdown();
                }
                httpClient = new ThreadSafeClientConnManager(connectionConfig, headers);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static JSONObject postReport(Context context, String url, String payload, boolean directRoute, ProxyMode proxyMode) {
        try {
            decodeString('\u0000', 13, 71).intern();
            JSONObject jSONObject = new JSONObject();
            connectTimeout = AppMode.getConnectTimeout();
            maxAttempts = AppMode.getMaxAttempts();
            int attempt = 0;
            while (true) {
                Throwable th;
                try {
                    String target;
                    if (!AppMode.debugEnabled) {
                        new UrlRewriter();
                        target = UrlRewriter.resolveUrl(url, proxyMode, attempt);
                    } else {
                        target = url;
                    }
                    if (maxAttempts == attempt) {
                        if (isMissingMarker(target)) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(decodeString('\u0000', 8, 421).intern());
                            String marker = decodeString('\u0000', 7, 429).intern();
                            sb.append(target.substring(marker.length()));
                            target = sb.toString();
                        }
                        decodeString('\u0000', 13, 71).intern();
                        decodeString('\uea76', 13, 436).intern();
                        decodeString('\u29e2', 13, 449).intern();
                    }
                    decodeString('\u0000', 18, 84).intern();
                    statusCode = 200;
                    initClient(target);
                    DefaultHttpClient httpClientWrapper = new DefaultHttpClient(httpClient, connectionConfig);
                    if (!directRoute) {
                        httpClientWrapper.setRoutePlanner(new DefaultHttpRoutePlanner(headers));
                    }
                    final HttpPost postRequest = new HttpPost(target);
                    postRequest.addHeader(decodeString('\u0000', 12, 102).intern(), decodeString('\ucc68', 16, 114).intern());
                    postRequest.addHeader(decodeString('\u0000', 13, 130).intern(), decodeString('\ucb89', 7, 143).intern());
                    postRequest.addHeader(decodeString('\u081e', 9, 150).intern(), getAppVersion(context));
                    String storageSpace = getStorageSpace();
                    if (!storageSpace.isEmpty()) {
                        int next = sequence + 85;
                        altSequence = next % 128;
                        String storageHeader;
                        if (next % 2 != 0) {
                            storageHeader = decodeString('\uabb7', 3, 459).intern();
                        } else {
                            storageHeader = decodeString('\uabb7', 11, 159).intern();
                        }
                        postRequest.addHeader(storageHeader, storageSpace);
                    }
                    if (ProxyMode.DIRECT == proxyMode || ProxyMode.PROXY == proxyMode) {
                        postRequest.addHeader(decodeString('\u6858', 10, 10).intern(), Build.MANUFACTURER);
                        postRequest.addHeader(decodeString('\u0b85', 10, 20).intern(), StringTable.keySuffix);
                        if (ProxyMode.PROXY == proxyMode) {
                            postRequest.addHeader(decodeString('\uedd0', 9, 30).intern(), decodeString('\u0b26', 5, 39).intern());
                        } else {
                            postRequest.addHeader(decodeString('\uedd0', 9, 30).intern(), decodeString('\u0000', 5, 44).intern());
                            int next = altSequence + 17;
                            sequence = next % 128;
                        }
                        String sessionToken = AppMode.getSessionToken();
                        if (sessionToken != null && !sessionToken.isEmpty()) {
                            int next = altSequence + 37;
                            sequence = next % 128;
                            postRequest.addHeader(decodeString('\u0000', 9, 49).intern(), sessionToken);
                        }
                        String accountToken = AppMode.getAccountToken();
                        if (accountToken != null && !accountToken.isEmpty()) {
                            postRequest.addHeader(decodeString('\uae5e', 9, 58).intern(), accountToken);
                        }
                    }
                    String timeToken = TokenHasher.timeToken();
                    if (timeToken == null) {
                        throw new Exception(decodeString('\u4a8b', 21, 170).intern());
                    }
                    String token = StatusReporter.getToken();
                    if (token != null && !token.isEmpty()) {
                        postRequest.addHeader(decodeString('\u0000', 10, 191).intern(), StatusReporter.getToken());
                        int next = altSequence + 71;
                        sequence = next % 128;
                    }
                    if (deviceId.isEmpty()) {
                        SmiManager.getInstance();
                        deviceId = SmiManager.readDecryptedValue();
                    }
                    postRequest.addHeader(decodeString('\uc74c', 13, 201).intern(), deviceId);
                    postRequest.addHeader(decodeString('\ue810', 19, 214).intern(), timeToken);
                    String osHeader = decodeString('\u0000', 9, 233).intern();
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(StringTable.Keys.prefix);
                    sb2.append(Build.VERSION.RELEASE);
                    postRequest.addHeader(osHeader, sb2.toString());
                    Boolean isEnabled = SmiManager.getInstance().isEnabled();
                    postRequest.addHeader(decodeString('\uf194', 8, 242).intern(), String.valueOf(isEnabled));
                    decodeString('\u1a44', 24, 250).intern();
                    TokenGenerator.getToken();
                    postRequest.addHeader(decodeString('\u0000', 20, 274).intern(), TokenGenerator.getToken());
                    if (AppMode.isSecure()) {
                        postRequest.addHeader(decodeString('\ue8f4', 8, 294).intern(), decodeString('\uac4a', 1, 302).intern());
                    } else {
                        postRequest.addHeader(decodeString('\ue8f4', 8, 294).intern(), decodeString('\u764a', 1, 303).intern());
                    }
                    if (ProxyMode.TUNNEL == proxyMode) {
                        int next = altSequence + 97;
                        sequence = next % 128;
                        if (next % 2 == 0) {
                            getWebViewVersion();
                            throw null;
                        }
                        String webViewVersion = getWebViewVersion();
                        if (webViewVersion != null) {
                            int step = sequence + 45;
                            altSequence = step % 128;
                            if (!webViewVersion.isEmpty()) {
                                int tick = sequence + 21;
                                altSequence = tick % 128;
                                String webViewHeader;
                                if (tick % 2 != 0) {
                                    webViewHeader = decodeString('\u8500', 8, 11909).intern();
                                } else {
                                    webViewHeader = decodeString('\u8500', 8, 304).intern();
                                }
                                postRequest.setHeader(webViewHeader, webViewVersion);
                            }
                        }
                        postRequest.addHeader(decodeString('\u387e', 7, 312).intern(), decodeString('\u9088', 1, 319).intern());
                    }
                    postRequest.addHeader(decodeString('\u6344', 6, 355).intern(), decodeString('\ucc68', 16, 114).intern());
                    postRequest.setEntity(new StringEntity(payload, encoding));
                    postRequest.addHeader(decodeString('\u0000', 12, 361).intern(), String.valueOf(hasInstallerPackage()));
                    String ipHeader = decodeString('\u0000', 9, 373).intern();
                    if (localIp == null) {
                        localIp = getLocalIpAddress();
                        int next = altSequence + 111;
                        sequence = next % 128;
                    }
                    postRequest.addHeader(ipHeader, localIp);
                    Timer timer;
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Aborts the request once the timeout has passed.
                        TimerTask task = new TimerTask() {
                            private int counter;
                            private boolean useBytes = true;
                            private int parity = 1;
                            private char[] table = {};
                            private int shift = 249;
                            private boolean useChars = true;

                            private String decode(String chars, int offset, int[] codes, String bytes) {
                                try {
                                    int next = parity + 71;
                                    counter = next % 128;
                                    int index = 0;
                                    byte[] byteValues = bytes != null ? bytes.getBytes("") : null;
                                    char[] charValues = chars != null ? chars.toCharArray() : null;
                                    char[] source = table;
                                    int base = shift;
                                    if (useBytes) {
                                        int step = parity + 29;
                                        counter = step % 128;
                                        int length = byteValues.length;
                                        char[] result = new char[length];
                                        if (step % 2 != 0) {
                                            index = 1;
                                        }
                                        for (; index < length; index++) {
                                            result[index] = (char) (source[byteValues[length - 1 - index] + offset] - base);
                                        }
                                        return new String(result);
                                    }
                                    if (useChars) {
                                        int step = parity + 19;
                                        counter = step % 128;
                                        int length = charValues.length;
                                        char[] result = new char[length];
                                        for (; index < length; index++) {
                                            result[index] = (char) (source[charValues[length - 1 - index] - offset] - base);
                                        }
                                        return new String(result);
                                    }
                                    int length = codes.length;
                                    char[] result = new char[length];
                                    for (; index < length; index++) {
                                        result[index] = (char) (source[codes[length - 1 - index] - offset] - base);
                                    }
                                    return new String(result);
                                } catch (Throwable t) {
                                    throw rethrow(t);
                                }
                            }

                            @Override
                            public final void run() {
                                int current = parity;
                                int next = current + 65;
                                counter = next % 128;
                                if (postRequest != null) {
                                    current += 33;
                                    counter = current % 128;
                                    int length;
                                    if (current % 2 == 0) {
                                        length = 127;
                                        decode(null, 127, null, "").intern();
                                    } else {
                                        decode(null, 37, null, "").intern();
                                        length = 18;
                                    }
                                    decode(null, length, null, "").intern();
                                    postRequest.abort();
                                    statusCode = 100012;
                                }
                            }
                        };
                        timer = new Timer(true);
                        timer.schedule(task, (long) (timerDelay * 1000));
                    } else {
                        timer = null;
                    }
                    decodeString('\u39bc', 13, 382).intern();
                    HttpResponse response = ((HttpClient) httpClientWrapper).execute(postRequest);
                    decodeString('\ua38e', 11, 395).intern();
                    if (timer != null) {
                        timer.cancel();
                    }
                    boolean gzipped = false;
                    for (Header nameValue : response.getHeaders(decodeString('\ua267', 16, 339).intern())) {
                        if (nameValue.getValue().equals(decodeString('\uf279', 4, 335).intern())) {
                            gzipped = true;
                            break;
                        }
                    }
                    Header tokenHeader = response.getFirstHeader(decodeString('\u0000', 20, 274).intern());
                    if (tokenHeader != null) {
                        TokenGenerator.setToken(tokenHeader.getValue());
                    }
                    HttpEntity body = response.getEntity();
                    String responseText;
                    if (!gzipped) {
                        responseText = EntityUtils.toString(body, encoding);
                    } else {
                        InputStream ungzippedContent = AndroidHttpClient.getUngzippedContent((HttpEntity) body);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ungzippedContent, encoding), 8192);
                        StringBuilder sb3 = new StringBuilder();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            int next = altSequence + 107;
                            sequence = next % 128;
                            if (next % 2 == 0) {
                                sb3.append(readLine);
                                throw null;
                            }
                            sb3.append(readLine);
                        }
                        responseText = sb3.toString();
                    }
                    jSONObject = new JSONObject(responseText);
                    statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode != 200) {
                        response.getEntity().consumeContent();
                    }
                    return jSONObject;
                } catch (JSONException e) {
                    th = e;
                    statusCode = 100016;
                } catch (ClientProtocolException e2) {
                    th = e2;
                    statusCode = 100012;
                } catch (UnknownHostException e3) {
                    e3.printStackTrace();
                    th = e3;
                    statusCode = 100011;
                } catch (Exception e4) {
                    th = e4;
                }
                decodeString('\u62fa', 12, 409).intern();
                attempt++;
                if (attempt <= maxAttempts) {
                    int next = sequence + 113;
                    altSequence = next % 128;
                    if (statusCode == 100012 || !AppMode.debugEnabled) {
                        continue;
                    }
                }
                if (th != null) {
                    throw th;
                }
                return jSONObject;
            }
        } catch (Throwable th6) {
            throw rethrow(th6);
        }
    }

    private static String getAppVersion(Context context) {
        try {
            int next = altSequence + 125;
            sequence = next % 128;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version;
            if (packageInfo != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(context.getPackageName());
                sb.append(decodeString('\u0000', 1, 9).intern());
                sb.append(packageInfo.versionName);
                version = sb.toString();
                int step = sequence + 123;
                altSequence = step % 128;
            } else {
                version = "";
            }
            return version;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                int next = sequence + 1;
                altSequence = next % 128;
                Enumeration<InetAddress> enumeration;
                if (next % 2 == 0) {
                    enumeration = networkInterfaces.nextElement().getInetAddresses();
                } else {
                    networkInterfaces.nextElement().getInetAddresses();
                    throw null;
                }
                while (enumeration.hasMoreElements()) {
                    int step = altSequence + 31;
                    sequence = step % 128;
                    InetAddress nextElement = enumeration.nextElement();
                    if (nextElement.isLoopbackAddress()) {
                        continue;
                    }
                    int tick = altSequence + 59;
                    sequence = tick % 128;
                    if (nextElement instanceof Inet4Address) {
                        return nextElement.getHostAddress();
                    }
                }
            }
            return "";
        } catch (Exception e) {
            decodeString('\u0000', 13, 71).intern();
            return "";
        }
    }

    public static JSONObject postRequest(Context context, String url, boolean directRoute) {
        try {
            decodeString('\u0000', 13, 71).intern();
            JSONObject jSONObject = new JSONObject();
            connectTimeout = AppMode.getConnectTimeout();
            maxAttempts = AppMode.getMaxAttempts();
            int attempt = 0;
            Throwable error = null;
            while (true) {
                try {
                    statusCode = 200;
                    initClient(url);
                    DefaultHttpClient httpClientWrapper = new DefaultHttpClient(httpClient, connectionConfig);
                    if (!directRoute) {
                        httpClientWrapper.setRoutePlanner(new DefaultHttpRoutePlanner(headers));
                        int next = sequence + 103;
                        altSequence = next % 128;
                    }
                    final HttpGet formRequest = new HttpGet(url);
                    formRequest.addHeader(decodeString('\u0000', 12, 102).intern(), decodeString('\ucc68', 16, 114).intern());
                    formRequest.addHeader(decodeString('\u0000', 13, 130).intern(), decodeString('\ucb89', 7, 143).intern());
                    formRequest.addHeader(decodeString('\u081e', 9, 150).intern(), getAppVersion(context));
                    String storageSpace = getStorageSpace();
                    if (!storageSpace.isEmpty()) {
                        int next = altSequence + 57;
                        sequence = next % 128;
                        formRequest.addHeader(decodeString('\uabb7', 11, 159).intern(), storageSpace);
                    }
                    String timeToken = TokenHasher.timeToken();
                    if (timeToken == null) {
                        throw new Exception(decodeString('\u4a8b', 21, 170).intern());
                    }
                    String token = StatusReporter.getToken();
                    if (token != null && !token.isEmpty()) {
                        int next = altSequence + 73;
                        sequence = next % 128;
                        formRequest.addHeader(decodeString('\u0000', 10, 191).intern(), StatusReporter.getToken());
                    }
                    if (deviceId.isEmpty()) {
                        SmiManager.getInstance();
                        deviceId = SmiManager.readDecryptedValue();
                    }
                    formRequest.addHeader(decodeString('\uc74c', 13, 201).intern(), deviceId);
                    formRequest.addHeader(decodeString('\ue810', 19, 214).intern(), timeToken);
                    String osHeader = decodeString('\u0000', 9, 233).intern();
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringTable.Keys.prefix);
                    sb.append(Build.VERSION.RELEASE);
                    formRequest.addHeader(osHeader, sb.toString());
                    decodeString('\u1a44', 24, 250).intern();
                    TokenGenerator.getToken();
                    formRequest.addHeader(decodeString('\u0000', 20, 274).intern(), TokenGenerator.getToken());
                    if (AppMode.isSecure()) {
                        formRequest.addHeader(decodeString('\ue8f4', 8, 294).intern(), decodeString('\uac4a', 1, 302).intern());
                    } else {
                        formRequest.addHeader(decodeString('\ue8f4', 8, 294).intern(), decodeString('\u764a', 1, 303).intern());
                    }
                    formRequest.addHeader(decodeString('\u6344', 6, 355).intern(), decodeString('\ucc68', 16, 114).intern());
                    formRequest.addHeader(decodeString('\u0000', 12, 361).intern(), String.valueOf(hasInstallerPackage()));
                    String ipHeader = decodeString('\u0000', 9, 373).intern();
                    if (localIp == null) {
                        int next = altSequence + 99;
                        sequence = next % 128;
                        if (next % 2 != 0) {
                            localIp = getLocalIpAddress();
                        } else {
                            localIp = getLocalIpAddress();
                            int trap = 30 / 0;
                        }
                    }
                    formRequest.addHeader(ipHeader, localIp);
                    Timer timer;
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Aborts the request once the timeout has passed.
                        TimerTask task = new TimerTask() {
                            private long key = 6368812704447374307L;
                            private int counter = 1;
                            private int parity;
                            private char[] table = {};

                            private String decode(char mask, int length, int offset) {
                                int next = parity + 1;
                                counter = next % 128;
                                char[] chars;
                                int index;
                                if (next % 2 == 0) {
                                    chars = new char[length];
                                    index = 1;
                                } else {
                                    chars = new char[length];
                                    index = 0;
                                }
                                while (index < length) {
                                    int current = parity;
                                    int step = current + 35;
                                    counter = step % 128;
                                    if (step % 2 != 0) {
                                        chars[index] = (char) (table[offset + index] ^ index * key ^ mask);
                                        index++;
                                    } else {
                                        chars[index] = (char) (table[offset + index] * (index % key) & mask);
                                        index += 120;
                                    }
                                    current += 51;
                                    counter = current % 128;
                                }
                                return new String(chars);
                            }

                            @Override
                            public final void run() {
                                int next = parity + 113;
                                counter = next % 128;
                                if (next % 2 != 0) {
                                    if (formRequest != null) {
                                        decode('\u5479', 13, 0).intern();
                                        decode('\u1af9', 13, 13).intern();
                                        formRequest.abort();
                                        statusCode = 100012;
                                    }
                                    int step = parity + 49;
                                    counter = step % 128;
                                    return;
                                }
                                throw null;
                            }
                        };
                        timer = new Timer(true);
                        timer.schedule(task, (long) (timerDelay * 1000));
                    } else {
                        timer = null;
                    }
                    decodeString('\u39bc', 13, 382).intern();
                    HttpResponse response = ((HttpClient) httpClientWrapper).execute(formRequest);
                    decodeString('\ua38e', 11, 395).intern();
                    if (timer != null) {
                        timer.cancel();
                    }
                    Header[] responseHeaders = response.getHeaders(decodeString('\ua267', 16, 339).intern());
                    int next = sequence + 15;
                    altSequence = next % 128;
                    boolean gzipped = false;
                    for (int index = 0; index < responseHeaders.length; index++) {
                        Header httpHeader = responseHeaders[index];
                        decodeString('\u0000', 14, 462).intern();
                        httpHeader.getName();
                        decodeString('\u0adf', 16, 476).intern();
                        httpHeader.getValue();
                        if (httpHeader.getValue().equals(decodeString('\uf279', 4, 335).intern())) {
                            gzipped = true;
                        } else if (httpHeader.getName().equalsIgnoreCase(decodeString('\u0000', 20, 274).intern())) {
                            int step = altSequence + 85;
                            sequence = step % 128;
                            if (step % 2 != 0) {
                                TokenGenerator.setToken(httpHeader.getValue());
                            } else {
                                TokenGenerator.setToken(httpHeader.getValue());
                                throw null;
                            }
                        }
                    }
                    HttpEntity body = response.getEntity();
                    String responseText;
                    if (gzipped) {
                        InputStream ungzippedContent = AndroidHttpClient.getUngzippedContent((HttpEntity) body);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ungzippedContent, encoding), 8192);
                        StringBuilder sb2 = new StringBuilder();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            int step = sequence + 73;
                            altSequence = step % 128;
                            sb2.append(readLine);
                        }
                        responseText = sb2.toString();
                    } else {
                        responseText = EntityUtils.toString(body, encoding);
                    }
                    jSONObject = new JSONObject(responseText);
                    statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode != 200) {
                        int step = altSequence + 87;
                        sequence = step % 128;
                        if (step % 2 != 0) {
                            response.getEntity().consumeContent();
                        } else {
                            response.getEntity().consumeContent();
                            throw null;
                        }
                    }
                    error = null;
                    break;
                } catch (JSONException e) {
                    error = e;
                    statusCode = 100016;
                } catch (ClientProtocolException e2) {
                    error = e2;
                    statusCode = 100012;
                } catch (UnknownHostException e3) {
                    e3.printStackTrace();
                    error = e3;
                    statusCode = 100011;
                } catch (Exception e4) {
                    error = e4;
                }
                decodeString('\u62fa', 12, 409).intern();
                attempt++;
                if (attempt > maxAttempts || AppMode.debugEnabled) {
                    break;
                }
            }
            if (error != null) {
                int next = sequence + 55;
                altSequence = next % 128;
                if (next % 2 == 0) {
                    throw error;
                }
                int trap = 92 / 0;
                throw error;
            }
            return jSONObject;
        } catch (Throwable th4) {
            throw rethrow(th4);
        }
    }

    public static boolean hasInstallerPackage() {
        int next = sequence + 123;
        altSequence = next % 128;
        boolean installed = false;
        try {
            if (TextUtils.isEmpty(SmiManager.getInstance().getAppContext().getPackageManager()
                    .getInstallerPackageName(SmiManager.getInstance().getAppContext().getPackageName()))) {
                return installed;
            }
        } catch (Throwable th) {
            decodeString('\u0000', 13, 71).intern();
            decodeString('\u0000', 32, 492).intern();
            return installed;
        }
        int step = sequence + 75;
        altSequence = step % 128;
        if (step % 2 == 0) {
            installed = true;
        }
        return installed;
    }

    static void initCharTable() {
        try {
            xorKey = 2365148614033303365L;
            char[] table = new char[617];
            ByteBuffer.wrap(""
                    .getBytes("")).asCharBuffer().get(table, 0, 617);
            charTable = table;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
