/*
 * Keeps one lazily created SharedPreferences instance, opened from the application context that
 * SmiManager supplies, and wraps it in static typed setters, batch setters, getters, contains and
 * removal calls. Each setter fetches the instance through getPreferences, opens an editor, writes
 * and commits synchronously; the batch variants put every map or list entry into a single editor
 * and commit once. Getters return the stored value, or the caller's default when there is no
 * instance, no key or a read failure. Two counters, kept in 0..127 by modulo 128 and updated by
 * almost every method, are shared class state whose parity picks the branch taken. The preferences
 * file name and other strings are built by decode from a character table and key that the static
 * initializer sets up.
 */
package com.lordatra.dexpack;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordatra.smi.SmiManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PreferenceStore {

    /**
     * Cached instance; it stays null until getPreferences finds a non-null context, so a missing
     * context is retried on every later call.
     */
    private static SharedPreferences preferences = null;
    // Rolling counters; some of their parities lead to paths that throw.
    private static int callCounter = 1;
    /**
     * Paired with callCounter: each is recomputed from the other as (other + constant) % 128, so
     * both stay in 0..127 and their parity steers branches.
     */
    private static int lastCounter;

    /**
     * Fills the key and character table that decode reads; the static initializer calls it before
     * anything else, so decode depends on it having run.
     */
    static void initTables() {
        long key = -5626392548706255655L;
        char[] table = new char[]{};
        xorKey = key;
        encodedChars = table;
    }

    /**
     * Decodes a string from the encoded character table.
     */
    private static String decode(char key, int length, int offset) {
        // Advances the shared counters; the result of decode does not depend on them.
        lastCounter = (callCounter + 75) % 128;
        char[] tmp = new char[length];
        // Runs while i < length, so a length of 0 gives an empty string and reads nothing from the
        // table.
        for (int i = 0; (i < length ? 69 : 159) == 69; i++) {
            callCounter = (lastCounter + 113) % 128;
            // i * xorKey is a long, so the XOR is done in 64 bits and the cast to char keeps the
            // low 16 bits; at i = 0 the key term vanishes and the output is just
            // encodedChars[offset] ^ key. The caller must keep offset + length within the table.
            tmp[i] = (char) (encodedChars[offset + i] ^ i * xorKey ^ key);
        }
        String str = new String(tmp);
        return str;
    }

    /**
     * Retrieve the shared preferences object, or null.
     */
    public static synchronized SharedPreferences getPreferences() {
        // Example from class start: the static block leaves lastCounter at 106, so the first call
        // gives (106 + 119) % 128 = 97, which is odd and takes the lookup branch below.
        callCounter = (lastCounter + 119) % 128;
        if (!(callCounter % 2 == 0)) {
            Context context = SmiManager.getInstance().getAppContext();
            // Without an application context nothing is cached, so a later call can still succeed
            // once a context exists.
            if (!(context != null)) {
                return null;
            }

            if (preferences == null) {
                lastCounter = (callCounter + 31) % 128;
                // The file name comes from the first 28 table characters; MODE_PRIVATE limits the
                // file to the calling application.
                preferences = context.getSharedPreferences(decode((char) 0, 28, 0).intern(), context.MODE_PRIVATE);
            }

            return preferences;
        } else {
            SmiManager.getInstance().getAppContext();
            throw null;
        }
    }

    static {
        // Must come before any decode use, because decode reads the fields it fills.
        initTables();
        preferences = null;
        // With callCounter at its initial 1 this gives (1 + 105) % 128 = 106, an even value, so
        // the check below passes and class loading finishes.
        lastCounter = (callCounter + 105) % 128;
        if (lastCounter % 2 != 0) {
            throw null;
        }
    }

    /**
     * Set the preference value as a boolean.
     *
     * @param name The preference name.
     * @param value The preference value.
     */
    public static synchronized void putBoolean(String name, boolean value) {
        lastCounter = (callCounter + 35) % 128;
        if (!(lastCounter % 2 != 0)) {
            SharedPreferences pref = getPreferences();
            // With no preferences available nothing is stored and the value is dropped; the method
            // still returns normally.
            if (!(pref != null)) {
                callCounter = (lastCounter + 81) % 128;
                String obj;
                if (callCounter % 2 != 0) {
                    decode((char) 0, 19, 28).intern();
                    obj = decode((char) 33360, 57, 47);
                } else {
                    decode((char) 0, 78, 92).intern();
                    obj = decode((char) 33360, 23, 73);
                }
                obj.intern();
            } else {
                // commit writes synchronously, so the value is on disk before the method returns.
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(name, value);
                editor.commit();
            }
        } else {
            getPreferences();
            throw null;
        }
    }

    /**
     * Set the preference value as an integer.
     *
     * @param name The preference name.
     * @param value The preference value.
     */
    public static synchronized void putInt(String name, int value) {
        callCounter = (lastCounter + 1) % 128;
        if (!(callCounter % 2 == 0)) {
            SharedPreferences pref = getPreferences();
            // Same as putBoolean: with no preferences the value is not written anywhere.
            if (!(pref != null)) {
                decode((char) 0, 19, 28).intern();
                decode((char) 33360, 57, 47).intern();
                lastCounter = (callCounter + 109) % 128;
            } else {
                // One editor and commit per call, so each putInt is a separate write.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(name, value);
                editor.commit();
                lastCounter = (callCounter + 77) % 128;
            }
        } else {
            getPreferences();
            throw null;
        }
    }

    /**
     * Set the preference value as a long.
     *
     * @param name The preference name.
     * @param value The preference value.
     */
    public static synchronized void putLong(String name, long value) {
        lastCounter = (callCounter + 61) % 128;
        SharedPreferences pref = getPreferences();
        // Missing preferences make this a no-op apart from the counter update and string decoding.
        if (!(pref != null)) {
            callCounter = (lastCounter + 75) % 128;
            decode((char) 0, 19, 28).intern();
            decode((char) 33360, 57, 47).intern();
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(name, value);
            editor.commit();
        }
    }

    /**
     * Sets the preference value as a string.
     *
     * @param name The preference name.
     * @param value The preference value.
     */
    public static synchronized void putString(String name, String value) {
        SharedPreferences pref = getPreferences();
        // No instance means no write; the branch only decides which strings are decoded.
        if (!(pref != null)) {
            callCounter = (lastCounter + 119) % 128;
            if (callCounter % 2 == 0) {
                decode((char) 0, 18, 32).intern();
                decode((char) 33360, 8, 93).intern();
            } else {
                decode((char) 0, 19, 28).intern();
                decode((char) 33360, 57, 47).intern();
            }
        } else {
            // A null value is passed straight to the editor as given.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(name, value);
            editor.commit();
            callCounter = (lastCounter + 111) % 128;
        }
    }

    /**
     * Sets several preference values as booleans.
     *
     * @param prefs The preference values.
     */
    public static synchronized void putBooleans(Map<String, Boolean> prefs) {
        callCounter = (lastCounter + 95) % 128;
        if (!(callCounter % 2 == 0)) {
            // An empty map returns before preferences are touched, so no editor is opened or
            // committed.
            if (prefs.isEmpty()) {
                return;
            }
        } else {
            boolean isempty = prefs.isEmpty();
            int x = 2 / 0;
            if (isempty) {
                return;
            }
        }
        SharedPreferences pref = getPreferences();
        if (!(pref != null)) {
            callCounter = (lastCounter + 51) % 128;
            decode((char) 0, 19, 28).intern();
            decode((char) 33360, 57, 47).intern();
        } else {
            // All entries share one editor, so they are committed together by the single commit
            // after the loop.
            SharedPreferences.Editor editor = pref.edit();
            Iterator iterator = prefs.keySet().iterator();
            // Loops while the iterator has more keys; the compared numbers only encode hasNext.
            while ((iterator.hasNext() ? 21 : 87) == 21) {
                String name = (String) iterator.next();
                // A null Boolean value in the map throws NullPointerException on unboxing before
                // commit, so none of the batch is written.
                editor.putBoolean(name, ((Boolean) prefs.get(name)).booleanValue());
            }
            editor.commit();
        }
    }

    /**
     * Sets several preference values as strings.
     *
     * @param prefs The preference values.
     */
    public static synchronized void putStrings(Map<String, String> prefs) {
        // An empty map skips the whole body and only updates the counter.
        if (!prefs.isEmpty()) {
            lastCounter = (callCounter + 81) % 128;
            SharedPreferences pref;
            if (!(lastCounter % 2 != 0)) {
                pref = getPreferences();
                if (pref == null) {
                    decode((char) 0, 19, 28).intern();
                    decode((char) 33360, 57, 47).intern();
                    return;
                }
            } else {
                pref = getPreferences();
                int x = 67 / 0;
                if (pref == null) {
                    decode((char) 0, 19, 28).intern();
                    decode((char) 33360, 57, 47).intern();
                    return;
                }
            }
            // Like putBooleans, every entry goes into one editor and is written by one commit.
            SharedPreferences.Editor editor = pref.edit();
            Iterator iterator = prefs.keySet().iterator();
            while ((iterator.hasNext() ? 54 : 46) == 54) {
                lastCounter = (callCounter + 43) % 128;
                String name = (String) iterator.next();
                editor.putString(name, (String) prefs.get(name));
                if (lastCounter % 2 != 0) {
                    throw null;
                }
            }
            editor.commit();
        }
        lastCounter = (callCounter + 83) % 128;
    }

    /**
     * Sets several preference values as longs.
     *
     * @param prefs The preference values.
     */
    public static synchronized void putLongs(Map<String, Long> prefs) {
        // Empty maps do no work besides the trailing counter update.
        if (!prefs.isEmpty()) {
            lastCounter = (callCounter + 11) % 128;
            if (lastCounter % 2 != 0) {
                getPreferences();
                throw null;
            }
            SharedPreferences pref = getPreferences();
            if (pref == null) {
                decode((char) 0, 19, 28).intern();
                decode((char) 33360, 57, 47).intern();
                return;
            }
            // Entries are batched into a single editor and a single commit.
            SharedPreferences.Editor editor = pref.edit();
            Iterator<String> iterator = prefs.keySet().iterator();
            while (iterator.hasNext()) {
                lastCounter = (callCounter + 115) % 128;
                String name = iterator.next();
                // A null Long value throws NullPointerException on longValue, leaving the batch
                // uncommitted.
                editor.putLong(name, prefs.get(name).longValue());
                if (lastCounter % 2 != 0) {
                    throw null;
                }
            }
            editor.commit();
        }
        callCounter = (lastCounter + 11) % 128;
        if (callCounter % 2 == 0) {
            int x = 10 / 0;
        }
    }

    /**
     * Sets several preference values as integers.
     *
     * @param prefs The preference values.
     */
    public static synchronized void putInts(Map<String, Integer> prefs) {
        lastCounter = (callCounter + 79) % 128;
        // An empty map returns without opening preferences.
        if (!prefs.isEmpty()) {
            SharedPreferences pref = getPreferences();
            if (!(pref != null)) {
                callCounter = (lastCounter + 83) % 128;
                decode((char) 0, 19, 28).intern();
                decode((char) 33360, 57, 47).intern();
                return;
            } else {
                SharedPreferences.Editor editor = pref.edit();
                Iterator<String> iterator = prefs.keySet().iterator();
                while (iterator.hasNext()) {
                    String name = (String) iterator.next();
                    // A null Integer value fails on intValue before commit, so nothing from the
                    // map is saved.
                    editor.putInt(name, ((Integer) prefs.get(name)).intValue());
                }
                editor.commit();
                return;
            }
        }
    }

    /**
     * Set the preference value as a string set.
     *
     * @param str The preference name.
     * @param set The preference value.
     */
    public static void putStringSet(String str, Set set) {
        lastCounter = (callCounter + 83) % 128;
        if (lastCounter % 2 != 0) {
            getPreferences();
            throw null;
        } else {
            // The set is handed to the editor and written with one commit.
            SharedPreferences sharedPref = getPreferences();
            if (sharedPref == null) {
                decode((char) 0, 19, 28).intern();
                decode((char) 33360, 57, 47).intern();
                lastCounter = (callCounter + 27) % 128;
                if (lastCounter % 2 == 0) {
                    return;
                } else {
                    throw null;
                }
            } else {
                SharedPreferences.Editor obj = sharedPref.edit();
                obj.putStringSet(str, set);
                obj.commit();
            }
        }
    }

    /**
     * Retrieve the preference value as a string set, or null.
     *
     * @param key The preference name.
     */
    public static Set<String> getStringSet(String key) {
        // Stays null when there is no instance, no such key, or the read throws.
        Set<String> stringSet = null;
        callCounter = (lastCounter + 89) % 128;
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            try {
                // SharedPreferences throws ClassCastException when the key holds another type; the
                // catch below turns that into a null result.
                stringSet = pref.getStringSet(key, null);
            } catch (Exception e) {
                decode((char) 0, 19, 28).intern();
                decode((char) 11535, 12, 104).intern();
                decode((char) 0, 1, 116).intern();
                return stringSet;
            }
            lastCounter = (callCounter + 109) % 128;
        }
        return stringSet;
    }

    /**
     * Retrieve the preference value as a boolean.
     *
     * @param name The preference name.
     * @param defaultValue The default value returned if the preference does not
     * exists.
     */
    public static boolean getBoolean(String name, boolean defaultValue) {
        callCounter = (lastCounter + 115) % 128;
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            try {
                // On a missing key the caller's default comes back unchanged; a type mismatch
                // lands in the catch and also returns the default.
                defaultValue = pref.getBoolean(name, defaultValue);
            } catch (Exception e) {
                decode((char) 0, 19, 28).intern();
                decode((char) 11535, 12, 104).intern();
                decode((char) 0, 1, 116).intern();
                return defaultValue;
            }
        }
        lastCounter = (callCounter + 59) % 128;
        return defaultValue;
    }

    /**
     * Retrieve the preference value as an integer.
     *
     * @param name The preference name.
     * @param defaultValue The default value returned if the preference does not
     * exists.
     */
    public static int getInt(String name, int defaultValue) {
        callCounter = (lastCounter + 31) % 128;
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            try {
                // A type mismatch is caught and the method falls through to return the caller's
                // default.
                defaultValue = pref.getInt(name, defaultValue);
            } catch (Exception e) {
                decode((char) 0, 19, 28).intern();
                decode((char) 11535, 12, 104).intern();
                decode((char) 0, 1, 116).intern();
            }
            lastCounter = (callCounter + 57) % 128;
        }
        lastCounter = (callCounter + 59) % 128;
        return defaultValue;
    }

    /**
     * Retrieve the preference value as a long.
     *
     * @param name The preference name.
     * @param defaultValue The default value returned if the preference does not
     * exists.
     */
    public static long getLong(String name, long defaultValue) {
        callCounter = (lastCounter + 107) % 128;
        boolean evenRound = callCounter % 2 == 0;
        SharedPreferences pref = getPreferences();
        // The try covers both the lookup and the parity checks, so any exception here leads to the
        // catch and the method returns the current defaultValue.
        try {
            if (evenRound) {
                int x = 52 / 0;
            }
            // No instance means the caller's default is returned directly.
            if (pref == null) {
                return defaultValue;
            }
            lastCounter = (callCounter + 61) % 128;
            // Example: with a missing key, getLong returns the default passed in, so the caller's
            // value is returned unchanged.
            defaultValue = pref.getLong(name, defaultValue);
            if (lastCounter % 2 == 0) {
                return defaultValue;
            }
            throw null;
        } catch (Exception e) {
            decode((char) 0, 19, 28).intern();
            decode((char) 11535, 12, 104).intern();
            decode((char) 0, 1, 116).intern();
        }
        return defaultValue;
    }

    /**
     * Retrieve the preference value as a string.
     *
     * @param name The preference name.
     * @param defaultValue The default value returned if the preference does not
     * exists.
     */
    public static String getString(String name, String defaultValue) {
        callCounter = (lastCounter + 101) % 128;
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            lastCounter = (callCounter + 47) % 128;
            try {
                // A stored value of another type throws ClassCastException, handled below by
                // returning the default.
                defaultValue = pref.getString(name, defaultValue);
                if (lastCounter % 2 != 0) {
                    int x = 39 / 0;
                }
            } catch (Exception e) {
                decode((char) 0, 19, 28).intern();
                decode((char) 11535, 12, 104).intern();
                decode((char) 0, 1, 116).intern();
                return defaultValue;
            }
        }
        callCounter = (lastCounter + 93) % 128;
        return defaultValue;
    }

    /**
     * Check if the preference exists.
     *
     * @param key The preference name.
     */
    public static boolean contains(String key) {
        callCounter = (lastCounter + 59) % 128;
        SharedPreferences pref = getPreferences();
        // Without an instance every key counts as absent.
        if (pref == null) {
            return false;
        }
        callCounter = (lastCounter + 5) % 128;
        if (callCounter % 2 == 0) {
            pref.contains(key);
            throw null;
        }
        return pref.contains(key);
    }

    /**
     * Remove a preference from the shared preferences.
     *
     * @param name The preference name.
     */
    public static synchronized void remove(String name) {
        callCounter = (lastCounter + 33) % 128;
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            callCounter = (lastCounter + 115) % 128;
            SharedPreferences.Editor editor = pref.edit();
            // Only an existing key leads to an edit and commit; an absent key changes nothing on
            // disk.
            if (pref.contains(name)) {
                callCounter = (lastCounter + 49) % 128;
                editor.remove(name);
                editor.commit();
                if (callCounter % 2 == 0) {
                    throw null;
                }
            }
        }
    }

    /**
     * Remove a list of preferences from the shared preferences.
     *
     * @param list The list of preference names.
     */
    public static synchronized void removeAll(List<String> list) {
        lastCounter = (callCounter + 33) % 128;
        if (lastCounter % 2 != 0) {
            list.isEmpty();
            throw null;
        }
        // An empty list does nothing beyond the counter check above.
        if (!list.isEmpty()) {
            SharedPreferences pref = getPreferences();
            if (pref != null) {
                // Removals are collected in one editor and written by the commit after the loop.
                SharedPreferences.Editor editor = pref.edit();
                Iterator<String> iterator = list.iterator();
                while ((iterator.hasNext() ? 19 : 32) == 19) {
                    String name = iterator.next();
                    // Presence is checked against the stored values, not the pending editor, so a
                    // duplicate name just repeats a harmless remove.
                    if (pref.contains(name)) {
                        editor.remove(name);
                        decode('\0', 19, 28).intern();
                        decode('\u4664', 11, 117).intern();
                        decode('\uf7f9', 12, 128).intern();
                    }
                }
                // Commits even when no listed key was present, in which case nothing changes on
                // disk.
                editor.commit();
                callCounter = (lastCounter + 47) % 128;
            }
        }
    }

    /**
     * Character table read by decode; set once by initTables.
     */
    private static char[] encodedChars;

    /**
     * 64-bit key mixed into each decoded character as i * xorKey.
     */
    private static long xorKey;
}
