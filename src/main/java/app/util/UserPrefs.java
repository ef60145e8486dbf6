package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.config.AuthToken;
import app.config.MemberInfo;
import app.config.UserProfile;

/**
 * The user's stored settings and session, in the app's private SharedPreferences.
 */
public class UserPrefs {
    static final String FILE = "user_prefs";
    static final String KEY_AUTH_TOKEN = "auth_token";
    static final String KEY_PROFILE = "profile";
    static final String KEY_MEMBER_INFO = "member_info";
    /** The connected tracker: 0 none, 1 Samsung Health, 2 Google Fit (AppConstants.connectedTracker). */
    static final String KEY_TRACKER = "tracker";
    /** The tracker used for challenges, same codes (AppConstants.challengeTracker). */
    static final String KEY_TRACKER_CHALLENGE = "tracker_challenge";
    static final String KEY_CHALLENGE = "challenge_type";
    static final String KEY_SYNC = "last_synced";
    static final String KEY_GOAL = "goal";

    private final SharedPreferences prefs;

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Keeps the signed-in session (token, profile, member) as JSON. */
    public void saveUserData(AuthToken authToken, UserProfile profile, MemberInfo memberInfo) {
        Gson gson = new Gson();
        prefs.edit()
                .putString(KEY_AUTH_TOKEN, authToken == null ? null : gson.toJson(authToken))
                .putString(KEY_PROFILE, profile == null ? null : gson.toJson(profile))
                .putString(KEY_MEMBER_INFO, memberInfo == null ? null : gson.toJson(memberInfo))
                .apply();
    }

    /** Signing out: everything stored for the user goes. */
    public void clearSession() {
        prefs.edit().clear().apply();
    }

    public void setTrackerKey(int tracker) {
        prefs.edit().putInt(KEY_TRACKER, tracker).apply();
    }

    public void setSamsungGoogleTrackerChallenge(int tracker) {
        prefs.edit().putInt(KEY_TRACKER_CHALLENGE, tracker).apply();
    }

    public void setTrackerChallenge(int tracker) {
        setSamsungGoogleTrackerChallenge(tracker);
    }

    /** Sets both tracker keys at once (0 when a tracker is removed). */
    public void setVersion(int tracker) {
        prefs.edit().putInt(KEY_TRACKER, tracker).putInt(KEY_TRACKER_CHALLENGE, tracker).apply();
    }

    /** "individual" or "team": the challenge list last shown. */
    public void setChallengeKey(String type) {
        prefs.edit().putString(KEY_CHALLENGE, type).apply();
    }

    public String getChallengeKey() {
        return prefs.getString(KEY_CHALLENGE, "individual");
    }

    /** The date of the last tracker sync as shown; "null" before the first. */
    public void setSyncKey(String date) {
        prefs.edit().putString(KEY_SYNC, date).apply();
    }

    public String getSyncKey() {
        return prefs.getString(KEY_SYNC, "null");
    }

    /** 1 challenges, 2 habits: the wellness goal chosen. */
    public void setGoal(int goal) {
        prefs.edit().putInt(KEY_GOAL, goal).apply();
    }

    /** The remote-config values p, v, m and the sponsored-data flag sn. */
    public void setSnFlag(String p, String v, String m, boolean sn) {
        prefs.edit().putString("p", p).putString("v", v).putString("m", m).putBoolean("sn", sn).apply();
    }
}
