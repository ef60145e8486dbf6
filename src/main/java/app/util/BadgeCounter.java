package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The number of unread notifications, kept in SharedPreferences so the messaging service and
 * the screens share it.
 */
public class BadgeCounter {
    static final String FILE = "badge_counter";
    static final String KEY = "badge_count";

    private final SharedPreferences prefs;

    public BadgeCounter(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public int getBadgeCount() {
        return prefs.getInt(KEY, 0);
    }

    public void setBadgeCount(int count) {
        prefs.edit().putInt(KEY, count).apply();
    }

    public void clearBadgeCount() {
        prefs.edit().remove(KEY).apply();
    }
}
