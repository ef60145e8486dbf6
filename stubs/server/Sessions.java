// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in state: access tokens (issued by "accesstoken", usable for portal calls once the one-time PIN is verified),
 * the one-time PINs sent to users, and an outbox of the texts and mails the server "sent".
 */
public final class Sessions {
    public static final long TOKEN_SECONDS = 86400;

    public static final class Session {
        public final String token;
        public final JSONObject user;
        /** True once members/verifyotp accepted the PIN: only then do portal routes accept the token. */
        public boolean verified;
        /** A token got with a reset PIN as password: it serves only members/resetpassword. */
        public final boolean resetOnly;
        final long expiresAt;

        Session(String token, JSONObject user, boolean resetOnly) {
            this.token = token;
            this.user = user;
            this.resetOnly = resetOnly;
            this.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        }

        public boolean expired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> byToken = new HashMap<>();
    /** username (lower case) -> the last PIN sent and not yet used. */
    private final Map<String, String> pins = new HashMap<>();
    /** username (lower case) -> true when the pending PIN was sent for a password reset. */
    private final Map<String, Boolean> resetPins = new HashMap<>();
    final List<String> outbox = new ArrayList<>();

    public Session issue(JSONObject user, boolean resetOnly) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        Session s = new Session(t.toString(), user, resetOnly);
        byToken.put(s.token, s);
        return s;
    }

    /** The live session of a token, or null. */
    public Session find(String token) {
        Session s = token == null ? null : byToken.get(token);
        if (s != null && s.expired()) {
            byToken.remove(token);
            return null;
        }
        return s;
    }

    public void end(String token) {
        byToken.remove(token);
    }

    /** Ends every session of a user (log out of all devices, deleted account). */
    public void endAll(JSONObject user) {
        byToken.values().removeIf(s -> s.user == user);
    }

    /** Makes a new 6-digit PIN for the user and "texts" it (stdout and outbox). */
    public String sendPin(JSONObject user, boolean forReset) {
        String pin = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String name = user.optString("username").toLowerCase(Locale.US);
        pins.put(name, pin);
        resetPins.put(name, forReset);
        String to = user.optString("mobileno").isEmpty() ? "Mail to " + user.optString("emailaddress") : "SMS to " + user.optString("mobileno");
        deliver(to + " (" + user.optString("username") + "): your one-time PIN is " + pin);
        return pin;
    }

    /** True when pin is the user's pending PIN (of the given kind); the PIN is used up. */
    public boolean usePin(JSONObject user, String pin, boolean forReset) {
        String name = user.optString("username").toLowerCase(Locale.US);
        String want = pins.get(name);
        if (want == null || !want.equals(pin == null ? "" : pin.trim()) || resetPins.get(name) != forReset) return false;
        pins.remove(name);
        resetPins.remove(name);
        return true;
    }

    /** True when pin is the user's pending reset PIN (not used up: the reset itself uses it). */
    public boolean isResetPin(JSONObject user, String pin) {
        String name = user.optString("username").toLowerCase(Locale.US);
        return pin != null && pin.equals(pins.get(name)) && Boolean.TRUE.equals(resetPins.get(name));
    }

    public String lastPin(String username) {
        return pins.get(username == null ? "" : username.toLowerCase(Locale.US));
    }

    public void deliver(String text) {
        outbox.add(text);
        System.out.println("[server] " + text);
    }
}
