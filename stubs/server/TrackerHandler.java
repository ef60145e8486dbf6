// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import static server.Router.Auth.OPEN;
import static server.Router.Auth.TRACKER;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wellness partner's tracker API (token AppConfig.tokenB): partner users, connected trackers (device trackers
 * connect at once, web trackers through the sign-in page), challenge participants with their total from the
 * user's logged progress, and habit programs (start, habits in up to three slots, daily check-ins, end).
 * Answers: objects or {"items":[...]}; errors {"error_code","error_message"}.
 */
public final class TrackerHandler implements Handler {
    private final Backend b;

    TrackerHandler(Backend b) {
        this.b = b;
        for (JSONObject p : b.store.table("userprograms")) {
            if (p.has("startday")) Json.put(p, "date_started", Dates.dayStamp(p.optInt("startday")));
            for (JSONObject h : Json.list(p.optJSONArray("habits"))) {
                JSONArray days = new JSONArray();
                JSONArray given = h.optJSONArray("checkpoints");
                for (int i = 0; given != null && i < given.length(); i++) {
                    Object d = given.opt(i);
                    days.put(d instanceof Number ? Dates.dayIso(((Number) d).intValue()) : String.valueOf(d));
                }
                Json.put(h, "checkpoints", days);
            }
        }
    }

    @Override
    public void register(Router r) {
        r.post("users", TRACKER, this::createUser);
        r.get("trackers", TRACKER, req -> items(b.store.table("trackercatalog"), null));
        r.get("users/{uid}/trackers", TRACKER, this::connected);
        r.post("users/{uid}/trackers/{code}", TRACKER, this::connect);
        r.delete("users/{uid}/trackers/{code}", TRACKER, this::disconnect);
        r.get("trackers/redirect-to-tracker-auth", OPEN, this::authorize);
        r.post("challenges/{cid}/participants/{uid}", TRACKER, this::joinChallenge);
        r.get("challenges/{cid}/participants/{uid}", TRACKER, this::participant);
        r.get("action-plans", TRACKER, this::programs);
        r.get("users/{uid}/action-plans", TRACKER, this::myPrograms);
        r.post("users/{uid}/action-plans/{pid}", TRACKER, this::startProgram);
        r.get("users/{uid}/action-plans/{pid}", TRACKER, this::myProgram);
        r.delete("users/{uid}/action-plans/{pid}", TRACKER, this::endProgram);
        r.get("users/{uid}/action-plans/{pid}/habits", TRACKER, this::habits);
        r.post("users/{uid}/action-plans/{pid}/habits/{hid}", TRACKER, this::activateHabit);
        r.post("users/{uid}/habits/{hid}/checkpoints", TRACKER, this::checkIn);
    }

    static Reply error(int status, String code, String message) {
        return Reply.json(status, Json.obj("error_code", code, "error_message", message));
    }

    private JSONObject trackerUser(Req r) {
        return b.store.find("trackerusers", "id", r.q("uid"));
    }

    private Reply items(List<JSONObject> rows, String userId) {
        JSONArray out = new JSONArray();
        for (JSONObject t : rows) {
            JSONObject cat = b.store.find("trackercatalog", "code", t.optString("code"));
            JSONObject v = Json.pick(cat, "code", "name", "type");
            Json.put(v, "icon_url", "");
            Json.put(v, "image_url", "");
            if (userId != null) {
                Json.put(v, "connection_id", t.optString("connection_id"));
                Json.put(v, "status", t.optString("status"));
            }
            out.put(v);
        }
        return Reply.json(Json.obj("items", out));
    }

    private Reply createUser(Req r) {
        JSONObject body = r.jsonBody();
        if (body.optString("first_name").trim().isEmpty() || body.optString("last_name").trim().isEmpty()) {
            return error(400, "invalid_request", "first_name and last_name are required");
        }
        JSONObject u = Json.copy(body);
        Json.put(u, "id", b.store.nextId());
        b.store.insert("trackerusers", u);
        return Reply.json(201, u);
    }

    private List<JSONObject> connections(String userId) {
        return b.store.where("trackerconnections", "userid", userId);
    }

    private Reply connected(Req r) {
        if (trackerUser(r) == null) return error(404, "not_found", "No such user");
        return items(b.store.filter("trackerconnections", c -> c.optString("userid").equals(r.q("uid")) && "connected".equals(c.optString("status"))), r.q("uid"));
    }

    private Reply connect(Req r) {
        if (trackerUser(r) == null) return error(404, "not_found", "No such user");
        JSONObject cat = b.store.find("trackercatalog", "code", r.q("code"));
        if (cat == null) return error(404, "not_found", "No such tracker: " + r.q("code"));
        JSONObject c = null;
        for (JSONObject x : connections(r.q("uid"))) if (x.optString("code").equals(r.q("code"))) c = x;
        if (c == null) {
            c = b.store.insert("trackerconnections", Json.obj("connection_id", "cn-" + b.store.nextId(), "userid", r.q("uid"), "code", r.q("code")));
        }
        if (!"connected".equals(c.optString("status"))) Json.put(c, "status", cat.optBoolean("web") ? "pending" : "connected");
        return Reply.json(Json.obj("connection_id", c.optString("connection_id"), "status", c.optString("status"), "code", r.q("code")));
    }

    private Reply disconnect(Req r) {
        for (JSONObject x : connections(r.q("uid"))) {
            if (x.optString("code").equals(r.q("code"))) {
                b.store.remove("trackerconnections", x);
                return Reply.json(Json.obj("code", r.q("code"), "status", "removed"));
            }
        }
        return error(404, "not_found", "This tracker is not connected");
    }

    /** The page the app opens for a web tracker: the user "signs in" there and is sent on to success_url. */
    private Reply authorize(Req r) {
        JSONObject c = b.store.find("trackerconnections", "connection_id", r.q("connection_id"));
        if (c == null) return error(404, "not_found", "No such connection");
        Json.put(c, "status", "connected");
        String next = r.q("success_url");
        return next.isEmpty() ? Reply.json(Json.obj("connection_id", c.optString("connection_id"), "status", "connected")) : Reply.redirect(next);
    }

    // ---- challenges ------------------------------------------------------------------------------

    private Reply joinChallenge(Req r) {
        if (trackerUser(r) == null) return error(404, "not_found", "No such user");
        if (b.store.find("challenges", "challengeid", r.q("cid")) == null) return error(404, "not_found", "No such challenge");
        boolean known = !b.store.filter("trackerparticipants", p -> p.optString("challengeid").equals(r.q("cid")) && p.optString("userid").equals(r.q("uid"))).isEmpty();
        if (!known) b.store.insert("trackerparticipants", Json.obj("challengeid", r.qi("cid", 0), "userid", r.q("uid"), "joined", Json.now()));
        return participant(r);
    }

    /** total_value: the user's logged progress in the challenge's activity since joining (within its dates). */
    private Reply participant(Req r) {
        JSONObject c = b.store.find("challenges", "challengeid", r.q("cid"));
        if (c == null || trackerUser(r) == null) return error(404, "not_found", "No such challenge or user");
        JSONObject user = b.store.find("users", "tictracuserid", r.q("uid"));
        double total = 0;
        if (user != null) {
            String from = c.optString("startdate");
            for (JSONObject m : b.store.where("challengemembers", "userno", user.optInt("userno"))) {
                if (m.optInt("challengecode") == c.optInt("challengecode") && m.optString("datejoined").compareTo(from) > 0) from = m.optString("datejoined");
            }
            String a = Dates.day(from), z = Dates.day(c.optString("enddate"));
            for (JSONObject p : b.store.where("progress", "userno", user.optInt("userno"))) {
                String d = Dates.day(p.optString("progressdate"));
                if (p.optString("activity").equals(c.optString("activity")) && p.optString("metric").equals(c.optString("metric"))
                        && d.compareTo(a) >= 0 && d.compareTo(z) <= 0) {
                    total += p.optDouble("value", 0);
                }
            }
        }
        return Reply.json(Json.obj("challenge_id", c.optInt("challengeid"), "user_id", r.q("uid"), "total_value", (int) total));
    }

    // ---- habit programs --------------------------------------------------------------------------

    private JSONObject program(int id) {
        return b.store.find("programs", "id", id);
    }

    private JSONObject userProgram(String userId, int programId) {
        for (JSONObject p : b.store.where("userprograms", "userid", userId)) {
            if (p.optInt("programid") == programId && !"ended".equals(p.optString("status"))) return p;
        }
        return null;
    }

    private JSONObject programView(JSONObject prog, JSONObject mine) {
        JSONObject v = Json.pick(prog, "id", "active_slot_count", "habit_count", "required_habit_count", "content");
        Json.put(v, "status", mine == null ? "available" : mine.optString("status"));
        Json.put(v, "date_started", mine == null ? null : mine.optString("date_started"));
        Json.put(v, "date_completed", mine == null ? null : mine.opt("date_completed"));
        return v;
    }

    private Reply programs(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject p : b.store.table("programs")) out.put(programView(p, null));
        return Reply.json(Json.obj("items", out));
    }

    private Reply myPrograms(Req r) {
        if (trackerUser(r) == null) return error(404, "not_found", "No such user");
        JSONArray out = new JSONArray();
        for (JSONObject mine : b.store.where("userprograms", "userid", r.q("uid"))) {
            if (!"ended".equals(mine.optString("status"))) out.put(programView(program(mine.optInt("programid")), mine));
        }
        return Reply.json(Json.obj("items", out));
    }

    private Reply startProgram(Req r) {
        JSONObject prog = program(r.qi("pid", -1));
        if (trackerUser(r) == null || prog == null) return error(404, "not_found", "No such user or program");
        if (userProgram(r.q("uid"), prog.optInt("id")) != null) return error(409, "conflict", "You have already started this program");
        JSONArray habits = new JSONArray();
        for (JSONObject h : Json.list(prog.optJSONArray("habits"))) {
            habits.put(Json.obj("id", h.optInt("id"), "status", "inactive", "active_slot_number", 0, "checkpoints", new JSONArray()));
        }
        JSONObject mine = b.store.insert("userprograms", Json.obj("userid", r.q("uid"), "programid", prog.optInt("id"), "status", "active",
                "date_started", Json.now(), "date_completed", null, "habits", habits));
        return Reply.json(201, programView(prog, mine));
    }

    /** Reading a program (the app's "end program" sends this GET; only DELETE ends a program). */
    private Reply myProgram(Req r) {
        JSONObject prog = program(r.qi("pid", -1));
        JSONObject mine = userProgram(r.q("uid"), r.qi("pid", -1));
        if (prog == null || mine == null) return error(404, "not_found", "This program is not started");
        return Reply.json(programView(prog, mine));
    }

    private Reply endProgram(Req r) {
        JSONObject mine = userProgram(r.q("uid"), r.qi("pid", -1));
        if (mine == null) return error(404, "not_found", "This program is not started");
        Json.put(mine, "status", "ended");
        return Reply.json(Json.obj("id", r.qi("pid", -1), "status", "ended"));
    }

    private JSONObject habitView(JSONObject prog, JSONObject mine, JSONObject h) {
        JSONObject def = null;
        for (JSONObject x : Json.list(prog.optJSONArray("habits"))) if (x.optInt("id") == h.optInt("id")) def = x;
        JSONArray days = h.optJSONArray("checkpoints");
        return Json.obj("id", h.optInt("id"), "active_slot_number", h.optInt("active_slot_number"), "position", def.optInt("position"),
                "checkpoint_count", def.optInt("checkpoint_count"), "completed_checkpoint_count", days.length(), "status", h.optString("status"),
                "date_started", h.has("date_started") ? h.optString("date_started") : mine.optString("date_started"),
                "date_completed", h.opt("date_completed") == null ? JSONObject.NULL : h.opt("date_completed"), "date_closed", JSONObject.NULL,
                "cadence", Json.obj("type", "daily"), "checkpoints", days,
                "content", Json.obj("badge", Json.obj("200x200", "", "600x600", ""), "image", "", "title", def.optString("title"),
                        "type", def.optString("type"), "short_description", def.optString("short_description"),
                        "long_description", def.optString("short_description")));
    }

    private Reply habits(Req r) {
        JSONObject prog = program(r.qi("pid", -1));
        JSONObject mine = userProgram(r.q("uid"), r.qi("pid", -1));
        if (prog == null || mine == null) return error(404, "not_found", "This program is not started");
        JSONArray out = new JSONArray();
        for (JSONObject h : Json.list(mine.optJSONArray("habits"))) out.put(habitView(prog, mine, h));
        return Reply.json(Json.obj("items", out));
    }

    /** Puts a habit into a slot (1..active_slot_count); the habit that held the slot becomes inactive. */
    private Reply activateHabit(Req r) {
        JSONObject prog = program(r.qi("pid", -1));
        JSONObject mine = userProgram(r.q("uid"), r.qi("pid", -1));
        if (prog == null || mine == null) return error(404, "not_found", "This program is not started");
        int slot = r.jsonBody().optInt("active_slot_number");
        if (slot < 1 || slot > prog.optInt("active_slot_count")) return error(400, "invalid_request", "active_slot_number is out of range");
        JSONObject target = null;
        for (JSONObject h : Json.list(mine.optJSONArray("habits"))) if (h.optInt("id") == r.qi("hid", -1)) target = h;
        if (target == null) return error(404, "not_found", "No such habit in this program");
        if (!"inactive".equals(target.optString("status"))) return error(409, "conflict", "Request conflict");
        for (JSONObject h : Json.list(mine.optJSONArray("habits"))) {
            if ("active".equals(h.optString("status")) && h.optInt("active_slot_number") == slot) {
                Json.put(h, "status", "inactive");
                Json.put(h, "active_slot_number", 0);
            }
        }
        Json.put(target, "status", "active");
        Json.put(target, "active_slot_number", slot);
        Json.put(target, "date_started", Json.now());
        return Reply.json(habitView(prog, mine, target));
    }

    /** One check-in a day; the habit completes at its checkpoint count, the program at its required habits. */
    private Reply checkIn(Req r) {
        JSONObject body = r.jsonBody();
        String day = Dates.day(body.optString("checkpoint_date"));
        if (day.isEmpty()) return error(400, "invalid_request", "checkpoint_date is required");
        for (JSONObject mine : b.store.where("userprograms", "userid", r.q("uid"))) {
            if (!"active".equals(mine.optString("status"))) continue;
            JSONObject prog = program(mine.optInt("programid"));
            for (JSONObject h : Json.list(mine.optJSONArray("habits"))) {
                if (h.optInt("id") != r.qi("hid", -1)) continue;
                if (!"active".equals(h.optString("status"))) return error(409, "conflict", "This habit is not active");
                JSONArray days = h.optJSONArray("checkpoints");
                for (int i = 0; i < days.length(); i++) if (day.equals(days.optString(i))) return error(409, "conflict", "Request conflict");
                days.put(day);
                JSONObject v = habitView(prog, mine, h);
                if (days.length() >= v.optInt("checkpoint_count")) {
                    Json.put(h, "status", "complete");
                    Json.put(h, "date_completed", Json.now());
                    int done = 0;
                    for (JSONObject x : Json.list(mine.optJSONArray("habits"))) if ("complete".equals(x.optString("status"))) done++;
                    if (done >= prog.optInt("required_habit_count")) {
                        Json.put(mine, "status", "complete");
                        Json.put(mine, "date_completed", Json.now());
                    }
                }
                return Reply.json(201, Json.obj("checkpoint_date", day, "status", "done", "habit_id", h.optInt("id"),
                        "completed_checkpoint_count", days.length()));
            }
        }
        return error(404, "not_found", "No such active habit");
    }
}
