// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Small helpers to build and copy org.json values without checked exceptions. */
public final class Json {
    private Json() {
    }

    /** obj("k1", v1, "k2", v2 ...); a null value is stored as JSON null. */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return o;
    }

    public static JSONArray arr(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object item : items) a.put(item);
        return a;
    }

    public static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a == null) return out;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) out.add(o);
        }
        return out;
    }

    public static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    /** A shallow copy, so a reply can add or change keys without touching the stored row. */
    public static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject();
        for (String k : keys(o)) put(c, k, o.opt(k));
        return c;
    }

    /** A copy with only the given keys (absent ones are left out). */
    public static JSONObject pick(JSONObject o, String... keys) {
        JSONObject c = new JSONObject();
        for (String k : keys) if (o.has(k)) put(c, k, o.opt(k));
        return c;
    }

    /** Copies every key of from into to (overwriting). */
    public static JSONObject merge(JSONObject to, JSONObject from) {
        for (String k : keys(from)) put(to, k, from.opt(k));
        return to;
    }

    public static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + e.getMessage());
        }
    }

    public static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON array: " + e.getMessage());
        }
    }

    /** The portal's date-time text, e.g. 2024-03-05T09:30:00.000 (the screens cut it at 21-22 characters). */
    public static String stamp(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(d);
    }

    public static String now() {
        return stamp(new Date());
    }

    public static String format(String pattern, Date d) {
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }
}
