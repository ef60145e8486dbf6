package com.lordatra.dexpack;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SmiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Report info.
 */
public final class ReportInfo {

    /**
     * Enabled.
     */
    private boolean enabled;

    /**
     * Info.
     */
    private String info;

    /**
     * Mode.
     */
    private RemoteConfig.Mode mode;

    /**
     * Xor key.
     */
    private static long xorKey = 6903453612576549702L;
    private static char[] table = {
    };

    /**
     * Constructor.
     *
     * @param enabled    enabled
     * @param info       info
     * @param mode       mode
     */
    public ReportInfo(final boolean enabled, final String info, final RemoteConfig.Mode mode) {
        this.enabled = enabled;
        this.mode = mode;
        this.info = buildInfo(info);
    }

    /**
     * Build info.
     *
     * @param info info
     */
    private String buildInfo(final String info) {
        final String separator = decodeString('\u536a', 1, 34).intern();
        String encoded = "";
        if (info == null || info.isEmpty()) {
            return "";
        }
        try {
            final Context context = SmiManager.getInstance().getAppContext();
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String version = "";
            if (packageInfo != null) {
                version = packageInfo.versionName;
            }
            final StringBuilder builder = new StringBuilder()
                    .append(decodeString('\ub0d0', 13, 21).intern())
                    .append(separator)
                    .append(SmiManager.getInstance().readDecryptedValue())
                    .append(decodeString('\0', 1, 11).intern())
                    .append(decodeString('\0', 9, 35).intern())
                    .append(separator)
                    .append(StringTable.Keys.prefix + Build.VERSION.RELEASE)
                    .append(decodeString('\0', 1, 11).intern())
                    .append(decodeString('\0', 9, 44).intern())
                    .append(separator)
                    .append(version)
                    .append(decodeString('\0', 1, 11).intern());
            String operatorInfo;
            if (mode == RemoteConfig.Mode.PRIMARY) {
                operatorInfo = new StringBuilder().append(decodeString('\0', 11, 0).intern())
                        .append(InitThread.androidId)
                        .append(decodeString('\0', 1, 11).intern())
                        .toString();
            } else if (mode == RemoteConfig.Mode.SECONDARY) {
                operatorInfo = new StringBuilder().append(decodeString('\0', 11, 0).intern())
                        .append(InitThread.androidId)
                        .append(decodeString('\uc438', 5, 12).intern())
                        .append(InitThread.androidId)
                        .append(decodeString('\0', 1, 11).intern())
                        .toString();
            } else {
                operatorInfo = new StringBuilder().append(decodeString('\0', 4, 17).intern())
                        .append(InitThread.androidId)
                        .append(decodeString('\0', 1, 11).intern())
                        .toString();
            }
            builder.append(operatorInfo)
                    .append(decodeString('\ua40e', 6, 53).intern())
                    .append(separator)
                    .append(SmiManager.getInstance().getAppContext().getPackageName())
                    .append(decodeString('\0', 1, 11).intern())
                    .append(decodeString('\0', 15, 59).intern())
                    .append(separator)
                    .append(decodeString('\0', 17, 74).intern());
            encoded = URLEncoder.encode(builder.toString(), decodeString('\0', 5, 91).intern());
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(decodeString('\0', 20, 96).intern(), decodeString('\u16ed', 52, 116).intern() + e);
        } catch (UnsupportedEncodingException e) {
            Log.i(decodeString('\0', 20, 96).intern(), decodeString('\u16ed', 52, 116).intern() + e);
        }
        return info + encoded;
    }

    /**
     * Return true if enabled.
     *
     * @return boolean enabled
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Return info.
     *
     * @return String info
     */
    public final String getInfo() {
        return info;
    }

    private static String decodeString(final char key, final int len, final int off) {
        final char[] c = new char[len];
        for (int i = 0; i < len; i++) {
            c[i] = (char) (table[off + i] ^ i * xorKey ^ key);
        }
        return new String(c);
    }
}
