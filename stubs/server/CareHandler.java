// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import static server.Router.Auth.OPEN;
import static server.Router.Auth.USER;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Care requests: the nurse call-back (request, the open request, confirm, reschedule, cancel) and the
 * tele-doctor service (its settings, contact numbers, token, call-me-back request) that the portal points at
 * <server>/telemed. A new call-back waits as "queued"; the care team "schedules" it (a test sets the status).
 */
public final class CareHandler implements Handler {
    static final String TELEMED_CLIENT = "member-app-client";
    static final String TELEMED_SECRET = "local-telemed-secret";
    private final Backend b;
    private final Set<String> telemedTokens = new HashSet<>();

    CareHandler(Backend b) {
        this.b = b;
    }

    @Override
    public void register(Router r) {
        r.post("insertcallbackrequest", USER, this::requestCall);
        r.get("getcallrequest", USER, this::openCall);
        r.get("cancelcallbackrequest", USER, this::cancelCall);
        r.get("confirmcallbackrequest", USER, this::confirmCall);
        r.post("reschedcallbackrequest", USER, this::reschedule);
        r.get("getsettingsmedgate", OPEN, this::telemedSettings);
        r.get("getmedgatecontact", OPEN, req -> Reply.ok(Json.obj("medgatecontactname", "Tele-doctor hotline",
                "medgatecontactno", Codec.enc("medgatecontactno", "(02) 8555 0911"))));
        r.post("telemed/Token", OPEN, this::telemedToken);
        r.get("telemed/GetContactNumbers", OPEN, this::contactNumbers);
        r.get("telemed/RequestCallback", OPEN, this::telemedCallback);
    }

    // ---- nurse call-back -------------------------------------------------------------------------

    private static boolean open(JSONObject c) {
        String s = c.optString("status");
        return s.equals("queued") || s.equals("scheduled") || s.equals("confirmed");
    }

    private JSONObject call(Req r) {
        JSONObject c = b.store.find("callrequests", "callno", r.q("callno"));
        return c != null && c.optInt("userno") == r.user().optInt("userno") ? c : null;
    }

    private Reply requestCall(Req r) {
        int userNo = r.user().optInt("userno");
        for (JSONObject c : b.store.where("callrequests", "userno", userNo)) {
            if (open(c)) return Reply.error("You already have an open call-back request.");
        }
        if (r.q("contactno").trim().length() < 7) return Reply.error("Please enter the number we should call.");
        if (r.q("calltime").trim().isEmpty()) return Reply.error("Please choose when we should call you.");
        if (r.q("healthconcern").trim().isEmpty()) return Reply.error("Please choose your health concern.");
        int no = b.store.nextId();
        b.store.insert("callrequests", Json.obj("callno", no, "userno", userNo, "calltime", r.q("calltime").trim(),
                "contactno", r.q("contactno").trim(), "healthconcern", r.q("healthconcern").trim(), "status", "queued", "dateposted", Json.now()));
        AccountHandler.notify(b, userNo, "CALL BACK REQUEST", no, "Your call-back request has been received. A nurse will call you.");
        return Reply.ok(Json.obj("callno", no));
    }

    /** The user's open request, or data null. */
    private Reply openCall(Req r) {
        List<JSONObject> mine = b.store.where("callrequests", "userno", r.user().optInt("userno"));
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (open(mine.get(i))) return Reply.ok(Json.pick(mine.get(i), "callno", "calltime", "contactno", "healthconcern", "status"));
        }
        return Reply.ok(null);
    }

    private Reply cancelCall(Req r) {
        JSONObject c = call(r);
        if (c == null || !open(c)) return Reply.error("This call-back request is not open.");
        Json.put(c, "status", "cancelled");
        return Reply.ok(Json.obj("message", "Your call-back request has been cancelled."));
    }

    private Reply confirmCall(Req r) {
        JSONObject c = call(r);
        if (c == null || !open(c)) return Reply.error("This call-back request is not open.");
        Json.put(c, "status", "confirmed");
        return Reply.ok(Json.obj("disclaimer", "Please keep your phone line open at " + c.optString("calltime")
                + ". A nurse will call " + c.optString("contactno") + "."));
    }

    private Reply reschedule(Req r) {
        JSONObject c = call(r);
        if (c == null || !open(c)) return Reply.error("This call-back request is not open.");
        if (r.q("calltime").trim().isEmpty()) return Reply.error("Please choose when we should call you.");
        Json.put(c, "calltime", r.q("calltime").trim());
        Json.put(c, "status", "queued");
        return Reply.ok(Json.obj("message", "Your call-back request has been moved to " + r.q("calltime").trim() + "."));
    }

    // ---- tele-doctor service ---------------------------------------------------------------------

    /** The service's base URL and client credentials, field-encoded as the screen decodes them. */
    private Reply telemedSettings(Req r) {
        return Reply.ok(Json.obj("medgatecs", Codec.enc("medgatecs", b.root() + "telemed"),
                "medgateclientid", Codec.enc("medgateclientid", TELEMED_CLIENT), "medgatesecret", Codec.enc("medgatesecret", TELEMED_SECRET)));
    }

    private Reply telemedToken(Req r) {
        if (!TELEMED_CLIENT.equals(r.q("clientId")) || !TELEMED_SECRET.equals(r.q("clientSecret"))) {
            return Reply.error("Invalid client credentials.");
        }
        String t = "tm." + b.store.nextId() + "." + Long.toHexString(System.nanoTime());
        telemedTokens.add(t);
        return Reply.json(Json.obj("accessToken", t, "tokenType", "bearer", "expiresIn", 3600));
    }

    private boolean telemedAuthorized(Req r) {
        return telemedTokens.contains(r.bearer);
    }

    private Reply contactNumbers(Req r) {
        if (!telemedAuthorized(r)) return Reply.json(401, Json.obj("isSuccess", false, "error", Json.obj("message", Reply.DENIED)));
        JSONArray out = new JSONArray();
        out.put(Json.obj("contactname", "Tele-doctor hotline (Metro Manila)", "contactno", "(02) 8555 0911", "location", "Metro Manila"));
        out.put(Json.obj("contactname", "Tele-doctor hotline (toll-free)", "contactno", "1-800-555-0911", "location", "Nationwide"));
        return Reply.json(Json.obj("data", out));
    }

    private Reply telemedCallback(Req r) {
        if (!telemedAuthorized(r)) return Reply.json(401, Json.obj("isSuccess", false, "error", Json.obj("message", Reply.DENIED)));
        String phone = r.q("phoneNumber").trim();
        if (!phone.matches("[0-9+()\\- ]{7,15}")) {
            return Reply.json(Json.obj("isSuccess", false, "error", Json.obj("message", "Please enter a valid phone number.")));
        }
        b.store.insert("telemedcallbacks", Json.obj("memberid", r.q("memberId"), "provider", r.q("provider"), "phonenumber", phone,
                "dateposted", Json.now()));
        return Reply.json(Json.obj("isSuccess", true, "data", "A doctor will call you at " + phone + " within 30 minutes."));
    }
}
