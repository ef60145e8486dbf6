// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import static server.Router.Auth.OPEN;
import static server.Router.Auth.USER;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reference data: cities, the provider network (search, by city, paged search), ICD codes and common names. */
public final class ProvidersHandler implements Handler {
    private final Backend b;

    ProvidersHandler(Backend b) {
        this.b = b;
    }

    @Override
    public void register(Router r) {
        r.get("getnrccities", OPEN, req -> Reply.ok(Json.arr(b.store.table("cities"))));
        r.get("hospitals/search", OPEN, this::search);
        r.get("hospitals/bycity", OPEN, this::byCity);
        r.get("hospitals/searchall", OPEN, this::searchAll);
        r.get("icds/search", OPEN, this::icds);
        r.get("search/maswebicdcommonnames", USER, req -> Reply.ok(BenefitsHandler.page(Json.arr(b.store.table("icdcommon")),
                req.qi("pageno", 1), req.qi("rowctr", 0))));
    }

    /** A search text as typed (a "+" the app's URL encoder made of a space is a space again). */
    private static String key(Req r) {
        return r.q("searchkey").replace('+', ' ').trim().toLowerCase(Locale.US);
    }

    private List<JSONObject> matching(String key, int type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : b.store.table("providers")) {
            String text = (p.optString("providername") + " " + p.optString("address") + " " + p.optString("cityname")).toLowerCase(Locale.US);
            if ((type == 0 || p.optInt("providertype") == type) && (key.isEmpty() || text.contains(key))) out.add(p);
        }
        out.sort((x, y) -> x.optString("providername").compareToIgnoreCase(y.optString("providername")));
        return out;
    }

    /** The provider row, with the distance in metres from lat/lng when the app sends a position (0 otherwise). */
    private static JSONObject view(JSONObject p, Req r) {
        JSONObject v = Json.pick(p, "providercode", "providername", "providertype", "address", "cityname", "citycode", "contactno",
                "telephone", "coordinator", "advisory", "remarks", "roomno", "schedule", "latitude", "longitude");
        double lat = r.qd("lat", 0), lng = r.qd("lng", 0);
        double km = lat == 0 && lng == 0 ? 0 : distanceKm(lat, lng, p.optDouble("latitude"), p.optDouble("longitude"));
        Json.put(v, "distance", Math.round(km * 1000));
        return v;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The rows within radius metres (all of them without a position), nearest first when sortcol is 1. */
    private JSONArray views(List<JSONObject> list, Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list) {
            JSONObject v = view(p, r);
            if (!r.has("radius") || v.optDouble("distance") <= r.qd("radius", 0)) out.add(v);
        }
        if (r.qi("sortcol", 0) == 1) out.sort(Comparator.comparingDouble(v -> v.optDouble("distance")));
        return new JSONArray(out);
    }

    private Reply search(Req r) {
        return Reply.ok(BenefitsHandler.page(views(matching(key(r), r.qi("type", 0)), r), r.qi("pageno", 1), r.qi("rowctr", 0)));
    }

    private Reply byCity(Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : matching("", 0)) if (p.optInt("citycode") == r.qi("citycode", -1)) list.add(p);
        return Reply.ok(BenefitsHandler.page(views(list, r), r.qi("pageno", 1), r.qi("rowctr", 0)));
    }

    /** Pages of 20 (rowCtr) with "paging": {page, page_count}. */
    private Reply searchAll(Req r) {
        JSONArray all = views(matching(key(r), 0), r);
        int rows = Math.max(1, r.qi("rowctr", 20)), page = Math.max(1, r.qi("pageno", 1));
        int pages = (all.length() + rows - 1) / rows;
        return Reply.ok(BenefitsHandler.page(all, page, rows), Json.obj("paging", Json.obj("page", page, "page_count", pages)));
    }

    private Reply icds(Req r) {
        String key = key(r);
        JSONArray out = new JSONArray();
        for (JSONObject i : b.store.table("icds")) {
            String text = (i.optString("icdcode") + " " + i.optString("icddisease")).toLowerCase(Locale.US);
            if (key.isEmpty() || text.contains(key)) out.put(Json.pick(i, "icdcode", "icddisease"));
        }
        return Reply.ok(out);
    }
}
