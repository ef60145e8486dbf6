// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's data: named tables of JSON rows (kept in the key names the app reads), filled from the seed file,
 * and id counters. One lock (the server handles one request at a time).
 */
public final class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private int lastId = 9000;

    /** Every top-level array of the seed becomes a table of that name; "firstid" sets where new ids start. */
    static Store fromSeed(JSONObject seed) {
        Store s = new Store();
        for (String name : Json.keys(seed)) {
            JSONArray a = seed.optJSONArray(name);
            if (a != null) s.tables.put(name, Json.list(a));
        }
        s.lastId = seed.optInt("firstid", 9000);
        return s;
    }

    /** The rows of a table (a live list; created empty when absent). */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose key equals value (compared as text). */
    public synchronized List<JSONObject> where(String table, String key, Object value) {
        return filter(table, r -> same(r.opt(key), value));
    }

    public synchronized List<JSONObject> filter(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(table)) if (p.test(r)) out.add(r);
        return out;
    }

    /** The first row whose key equals value, or null. */
    public synchronized JSONObject find(String table, String key, Object value) {
        for (JSONObject r : table(table)) if (same(r.opt(key), value)) return r;
        return null;
    }

    public synchronized JSONObject insert(String table, JSONObject row) {
        table(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, JSONObject row) {
        return table(table).remove(row);
    }

    /** A new id, unique over the whole store. */
    public synchronized int nextId() {
        return ++lastId;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null || a == JSONObject.NULL) return false;
        String x = String.valueOf(a).trim(), y = String.valueOf(b).trim();
        if (x.equalsIgnoreCase(y)) return true;
        try {
            return Double.parseDouble(x) == Double.parseDouble(y);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
