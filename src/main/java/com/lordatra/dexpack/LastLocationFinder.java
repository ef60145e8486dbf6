package com.lordatra.dexpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LastLocationFinder {
    /** Encoded string table used by decode(). */
    private static char[] encodedChars;

    /** Key mixed into every decoded character. */
    private static long xorKey;

    private static boolean gpsEnabled = false, networkEnabled = false;

    static {
        initStrings();
    }

    /** Decodes {@code length} characters of the string table starting at {@code offset}. */
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * xorKey ^ key);
        }
        return new String(chars);
    }

    @SuppressLint("MissingPermission")
    public static LocationHolder getBestLocation(Context context) {
        if (context == null) {
            return null;
        }

        LocationManager locationmanager = null;
        try {
            locationmanager = (LocationManager) context.getSystemService(decode('\0', 8, 0).intern());
        } catch (Exception e) {
            return null;
        }

        try {
            gpsEnabled = locationmanager.isProviderEnabled(decode('\0', 3, 49).intern());
        } catch (Exception ex) {
        }

        try {
            networkEnabled = locationmanager.isProviderEnabled(decode('\u7ea5', 7, 82).intern());
        } catch (Exception ex) {
            if (!gpsEnabled && !networkEnabled) {
                return null;
            }
        }
        Location gpsLocation = null;
        Location networkLocation = null;

        if (gpsEnabled) {
            try {
                gpsLocation = locationmanager.getLastKnownLocation(decode('\0', 3, 49).intern());
            } catch (Exception e) {
            }
        }

        if (networkEnabled) {
            try {
                networkLocation = locationmanager.getLastKnownLocation(decode('\u7ea5', 7, 82).intern());
            } catch (Exception e) {
            }
        }

        Location locationToUse = gpsLocation != null && networkLocation != null ? (gpsLocation.getAccuracy() > networkLocation.getAccuracy() ? networkLocation : gpsLocation) : (gpsLocation != null ? gpsLocation : networkLocation);

        if (locationToUse == null) {
            return null;
        }

        try {
            LocationHolder holder = LocationHolder.getInstance();
            holder.setFirstValue(locationToUse.getLatitude());
            holder.setSecondValue(locationToUse.getLongitude());
            return holder;
        } catch (Exception e) {
        }
        return null;
    }

    static void initStrings() {
        xorKey = -7433574565178608072L;
        encodedChars = new char[]{};
    }

}
