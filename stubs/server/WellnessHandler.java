// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import static server.Router.Auth.USER;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wellness on the portal: logged progress and weekly targets (points for new progress), challenges (catalogue,
 * joining alone or in a team, progress, leaderboards, leaving), rewards (ways to earn, history, gift checks to
 * redeem with points). A challenge's status follows its dates: upcoming, ongoing, complete.
 */
public final class WellnessHandler implements Handler {
    private final Backend b;

    WellnessHandler(Backend b) {
        this.b = b;
        for (JSONObject p : b.store.table("progress")) {
            if (p.has("day")) Json.put(p, "progressdate", Dates.dayStamp(p.optInt("day")));
        }
        for (JSONObject c : b.store.table("challenges")) {
            if (c.has("startday")) Json.put(c, "startdate", Dates.dayStamp(c.optInt("startday")));
            if (c.has("endday")) Json.put(c, "enddate", Dates.dayStamp(c.optInt("endday")).replace("00:00:00", "23:59:59"));
        }
        for (JSONObject m : b.store.table("challengemembers")) {
            if (m.has("joinedday")) Json.put(m, "datejoined", Dates.dayStamp(m.optInt("joinedday")));
        }
    }

    @Override
    public void register(Router r) {
        r.post("wellness/updateprogress", USER, this::updateProgress);
        r.get("wellness/getprogressledger", USER, this::ledger);
        r.get("wellness/getprogresstarget", USER, this::target);
        r.post("wellness/updateprogresstarget", USER, this::setTarget);
        for (String a : new String[] {"steps", "swimming", "cycling", "running"}) {
            r.get("wellness/getprogress" + a, USER, req -> progress(req, a));
        }
        for (String v : new String[] {"", "/v2"}) {
            r.get("wellness/getmemberchallenges" + v, USER, this::myChallenges);
            r.post("wellness/joinchallengeteam" + v, USER, this::joinTeam);
            r.get("wellness/getchallengeteamsaccount" + v, USER, this::teams);
            r.get("wellness/getchallengeteamparticipants" + v, USER, this::teamMembers);
            r.get("wellness/getchallengeteamrank" + v, USER, this::teamRank);
            r.post("wellness/leavechallengeteam" + v, USER, this::leave);
        }
        r.get("wellness/getchallenges", USER, this::catalogue);
        r.post("wellness/joinchallenge", USER, this::join);
        r.post("wellness/updatememberchallenge", USER, this::updateChallenge);
        r.post("wellness/leavechallenge", USER, this::leave);
        r.post("memberrewards/save", USER, this::reward);
        r.get("wellness/settingsrewardshabits", USER, req -> Reply.ok(Json.arr(b.store.table("habitrewards"))));
        r.get("wellness/earnrewards", USER, this::earn);
        r.get("wellness/historyrewards", USER, this::history);
        r.get("wellness/redeemrewards", USER, this::catalogueOfRewards);
        r.post("wellness/redeempoints", USER, this::redeem);
    }

    private int userNo(Req r) {
        return r.user().optInt("userno");
    }

    private void addPoints(JSONObject user, int points, String why, String code) {
        Json.put(user, "points", user.optInt("points") + points);
        if (why != null) {
            b.store.insert("pointsledger", Json.obj("userno", user.optInt("userno"), "description", why, "points", points,
                    "dateclaimed", Json.now(), "rewardcode", code == null ? "" : code));
        }
    }

    // ---- progress --------------------------------------------------------------------------------

    private List<JSONObject> progressRows(int userNo, String activity, String metric) {
        return b.store.filter("progress", p -> p.optInt("userno") == userNo && p.optString("activity").equals(activity)
                && (metric == null || p.optString("metric").equals(metric)));
    }

    /** Points for new progress: 1 per 1,000 steps or metres, 1 per 10 minutes. */
    static int pointsFor(String metric, double added) {
        return (int) Math.floor("duration".equals(metric) ? added / 10 : added / 1000);
    }

    /** progresslist: [{activity, metric, value, progressdate}] — a day's value replaces the one stored. */
    private Reply updateProgress(Req r) {
        JSONArray list;
        try {
            list = new JSONArray(r.q("progresslist"));
        } catch (Exception e) {
            return Reply.error("The progress list could not be read.");
        }
        int points = 0;
        for (JSONObject in : Json.list(list)) {
            String day = Dates.day(in.optString("progressdate"));
            if (day.isEmpty() || in.optString("activity").isEmpty()) continue;
            double value = Math.max(0, in.optDouble("value", 0));
            JSONObject row = null;
            for (JSONObject p : progressRows(userNo(r), in.optString("activity"), in.optString("metric"))) {
                if (Dates.day(p.optString("progressdate")).equals(day)) row = p;
            }
            double before = row == null ? 0 : row.optDouble("value", 0);
            if (row == null) {
                row = b.store.insert("progress", Json.obj("userno", userNo(r), "activity", in.optString("activity"), "metric", in.optString("metric"),
                        "progressdate", Dates.stamp(day)));
            }
            Json.put(row, "value", value);
            points += Math.max(0, pointsFor(in.optString("metric"), value) - pointsFor(in.optString("metric"), before));
        }
        addPoints(r.user(), points, null, null);
        return Reply.ok(Json.obj("totalpoints", points, "points", r.user().optInt("points")));
    }

    private double sum(int userNo, String activity, String metric, String from, String to) {
        String a = Dates.day(from), z = Dates.day(to);
        double t = 0;
        for (JSONObject p : progressRows(userNo, activity, metric)) {
            String d = Dates.day(p.optString("progressdate"));
            if ((a.isEmpty() || d.compareTo(a) >= 0) && (z.isEmpty() || d.compareTo(z) <= 0)) t += p.optDouble("value", 0);
        }
        return t;
    }

    private Reply ledger(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject t : b.store.where("progresstargets", "userno", userNo(r))) {
            out.put(Json.obj("activity", t.optString("activity"), "metric", t.optString("metric"), "target", t.optInt("target"),
                    "value", (int) sum(userNo(r), t.optString("activity"), t.optString("metric"), r.q("datefrom"), r.q("dateto"))));
        }
        return Reply.ok(out);
    }

    private JSONObject targetRow(Req r) {
        for (JSONObject t : b.store.where("progresstargets", "userno", userNo(r))) {
            if (t.optString("activity").equals(r.q("activity")) && t.optString("metric").equals(r.q("metric"))) return t;
        }
        return null;
    }

    private Reply target(Req r) {
        JSONObject t = targetRow(r);
        return Reply.ok(t == null ? 0 : t.optInt("target"));
    }

    private Reply setTarget(Req r) {
        if (r.q("activity").isEmpty() || r.q("metric").isEmpty()) return Reply.error("Please choose an activity.");
        if (r.qi("target", 0) <= 0) return Reply.error("Please set a target above zero.");
        JSONObject t = targetRow(r);
        if (t == null) t = b.store.insert("progresstargets", Json.obj("userno", userNo(r), "activity", r.q("activity"), "metric", r.q("metric")));
        Json.put(t, "target", r.qi("target", 0));
        return Reply.ok(Json.obj("target", t.optInt("target")));
    }

    /** Daily rows of one activity between datefrom and dateto (MM-dd-yyyy). */
    private Reply progress(Req r, String activity) {
        String metric = "steps".equals(activity) ? "steps" : r.q("metric");
        String a = Dates.day(r.q("datefrom")), z = Dates.day(r.q("dateto"));
        List<JSONObject> rows = progressRows(userNo(r), activity, metric);
        rows.sort((x, y) -> x.optString("progressdate").compareTo(y.optString("progressdate")));
        JSONArray out = new JSONArray();
        for (JSONObject p : rows) {
            String d = Dates.day(p.optString("progressdate"));
            if ((a.isEmpty() || d.compareTo(a) >= 0) && (z.isEmpty() || d.compareTo(z) <= 0)) {
                out.put(Json.obj("progressdate", p.optString("progressdate"), "metric", p.optString("metric"), "value", (int) p.optDouble("value", 0)));
            }
        }
        return Reply.ok(out);
    }

    // ---- challenges ------------------------------------------------------------------------------

    static String status(JSONObject c) {
        String now = Json.now();
        if (now.compareTo(c.optString("startdate")) < 0) return "upcoming";
        return now.compareTo(c.optString("enddate")) > 0 ? "complete" : "ongoing";
    }

    private JSONObject challenge(Req r) {
        return b.store.find("challenges", "challengecode", r.q("challengecode"));
    }

    private List<JSONObject> members(int challengeCode) {
        return b.store.filter("challengemembers", m -> m.optInt("challengecode") == challengeCode && !"left".equals(m.optString("status")));
    }

    private JSONObject membership(int challengeCode, int userNo) {
        for (JSONObject m : members(challengeCode)) if (m.optInt("userno") == userNo && userNo != 0) return m;
        return null;
    }

    private JSONObject view(JSONObject c) {
        JSONObject v = Json.pick(c, "challengecode", "challengeid", "type", "activity", "metric", "target", "startdate", "enddate", "title",
                "description", "image", "badge200", "badge600", "featured", "joinpoints", "rewardpoints");
        Json.put(v, "status", status(c));
        Json.put(v, "participants_count", members(c.optInt("challengecode")).size());
        return v;
    }

    private static boolean typeMatches(Req r, JSONObject c) {
        String type = r.q("type").trim();
        return type.isEmpty() || type.equalsIgnoreCase(c.optString("type"));
    }

    /** The general list leaves out the user's own challenges: the screens join it with those. */
    private Reply catalogue(Req r) {
        String status = r.q("status").trim();
        JSONArray out = new JSONArray();
        for (JSONObject c : b.store.table("challenges")) {
            if (typeMatches(r, c) && (status.isEmpty() || status.equalsIgnoreCase(status(c)))
                    && membership(c.optInt("challengecode"), userNo(r)) == null) out.put(view(c));
        }
        return Reply.ok(out);
    }

    /** The user's challenges: the challenge with their value, team, rank and join date. */
    private Reply myChallenges(Req r) {
        String status = r.q("status").trim();
        JSONArray out = new JSONArray();
        for (JSONObject c : b.store.table("challenges")) {
            JSONObject m = membership(c.optInt("challengecode"), userNo(r));
            if (m == null || !typeMatches(r, c) || !(status.isEmpty() || status.equalsIgnoreCase(status(c)))) continue;
            JSONObject v = view(c);
            int rank = 1;
            for (JSONObject o : members(c.optInt("challengecode"))) if (o.optDouble("value", 0) > m.optDouble("value", 0)) rank++;
            JSONObject team = b.store.find("challengeteams", "teamcode", m.optInt("teamcode"));
            Json.put(v, "value", (int) m.optDouble("value", 0));
            Json.put(v, "rank", rank);
            Json.put(v, "datejoined", m.optString("datejoined"));
            Json.put(v, "detno", m.optInt("teamcode"));
            Json.put(v, "teamcode", m.optInt("teamcode"));
            Json.put(v, "teamtitle", team == null ? "" : team.optString("teamname"));
            out.put(v);
        }
        return Reply.ok(out);
    }

    private Reply joinAs(Req r, int teamCode) {
        JSONObject c = challenge(r);
        if (c == null) return Reply.error("This challenge was not found.");
        if ("complete".equals(status(c))) return Reply.error("This challenge has ended.");
        if (membership(c.optInt("challengecode"), userNo(r)) != null) return Reply.error("You have already joined this challenge.");
        b.store.insert("challengemembers", Json.obj("challengecode", c.optInt("challengecode"), "userno", userNo(r),
                "membercode", r.user().optInt("membercode"), "teamcode", teamCode, "value", 0, "datejoined", Json.now(),
                "status", "ongoing", "rewarded", false));
        int points = c.optInt("joinpoints");
        addPoints(r.user(), points, "Joined the challenge: " + c.optString("title"), null);
        return Reply.ok(Json.obj("joinpoints", points, "challengecode", c.optInt("challengecode")));
    }

    private Reply join(Req r) {
        JSONObject c = challenge(r);
        if (c != null && "team".equals(c.optString("type"))) return Reply.error("Please choose a team to join this challenge.");
        return joinAs(r, 0);
    }

    /** The team by "teamdetno" (v2) or "teamcode". */
    private JSONObject team(Req r) {
        String code = r.has("teamdetno") ? r.q("teamdetno") : r.q("teamcode");
        return b.store.find("challengeteams", "teamcode", code);
    }

    private Reply joinTeam(Req r) {
        JSONObject t = team(r);
        JSONObject c = challenge(r);
        if (t == null || c == null || t.optInt("challengecode") != c.optInt("challengecode")) return Reply.error("Please choose a team of this challenge.");
        return joinAs(r, t.optInt("teamcode"));
    }

    private double teamValue(int teamCode) {
        double v = 0;
        for (JSONObject m : b.store.where("challengemembers", "teamcode", teamCode)) if (!"left".equals(m.optString("status"))) v += m.optDouble("value", 0);
        return v;
    }

    private int teamSize(int teamCode) {
        int n = 0;
        for (JSONObject m : b.store.where("challengemembers", "teamcode", teamCode)) if (!"left".equals(m.optString("status"))) n++;
        return n;
    }

    private Reply teams(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject t : b.store.where("challengeteams", "challengecode", r.qi("challengecode", -1))) {
            int code = t.optInt("teamcode");
            out.put(Json.obj("teamcode", code, "detno", code, "challengecode", t.optInt("challengecode"), "teamname", t.optString("teamname"),
                    "value", (int) teamValue(code), "progress", (int) teamValue(code), "participants", teamSize(code)));
        }
        return Reply.ok(out);
    }

    private JSONObject participant(JSONObject m) {
        JSONObject member = b.member(m.optInt("membercode"));
        JSONObject user = b.userByNo(m.optInt("userno"));
        String profile = user != null ? user.optString("profileurl") : member == null ? "" : member.optString("profileurl");
        return Json.obj("detno", m.optInt("membercode"), "value", (int) m.optDouble("value", 0),
                "lastname", member == null ? "" : member.optString("lastname"), "firstname", member == null ? "" : member.optString("firstname"),
                "membername", member == null ? "" : member.optString("membername"), "memberno", member == null ? "" : member.optString("memberno"),
                "profileurl", profile);
    }

    /** The team's members (data), and for the leaderboard: "mine" (the user) and "total" (all, with a label). */
    private Reply teamMembers(Req r) {
        JSONObject t = team(r);
        if (t == null) return Reply.error("This team was not found.");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : b.store.where("challengemembers", "teamcode", t.optInt("teamcode"))) if (!"left".equals(m.optString("status"))) list.add(m);
        list.sort((x, y) -> Double.compare(y.optDouble("value", 0), x.optDouble("value", 0)));
        JSONArray rows = new JSONArray();
        JSONObject mine = null;
        for (JSONObject m : list) {
            rows.put(participant(m));
            if (m.optInt("userno") == userNo(r)) {
                JSONObject p = participant(m);
                mine = Json.obj("currentvalue", String.valueOf((int) teamValue(t.optInt("teamcode"))), "score", p.optInt("value"),
                        "lname", p.optString("lastname"), "fname", p.optString("firstname"), "profileurl", p.optString("profileurl"), "ismine", 1);
            }
        }
        JSONArray ascending = new JSONArray(); // the leaderboard takes its top three from the end of total.items
        for (int i = rows.length() - 1; i >= 0; i--) ascending.put(rows.opt(i));
        JSONObject extra = Json.obj("total", Json.obj("items", ascending, "memberslabel", t.optString("teamname") + " (" + list.size() + " members)",
                "lastsynced", Json.now()));
        if (mine != null) Json.put(extra, "mine", mine);
        return Reply.ok(rows, extra);
    }

    private Reply teamRank(Req r) {
        List<JSONObject> teams = b.store.where("challengeteams", "challengecode", r.qi("challengecode", -1));
        teams.sort((x, y) -> Double.compare(teamValue(y.optInt("teamcode")), teamValue(x.optInt("teamcode"))));
        JSONArray out = new JSONArray();
        for (JSONObject t : teams) {
            out.put(Json.obj("challengecode", t.optInt("challengecode"), "detno", t.optInt("teamcode"), "teamcode", t.optInt("teamcode"),
                    "value", teamValue(t.optInt("teamcode")), "description", t.optString("teamname")));
        }
        return Reply.ok(out);
    }

    private Reply updateChallenge(Req r) {
        JSONObject c = challenge(r);
        JSONObject m = c == null ? null : membership(c.optInt("challengecode"), userNo(r));
        if (m == null) return Reply.error("You have not joined this challenge.");
        Json.put(m, "value", Math.max(0, r.qd("value", 0)));
        return Reply.ok(Json.obj("value", (int) m.optDouble("value", 0), "target", c.optInt("target")));
    }

    private Reply leave(Req r) {
        JSONObject c = challenge(r);
        JSONObject m = c == null ? null : membership(c.optInt("challengecode"), userNo(r));
        if (m == null) return Reply.error("You have not joined this challenge.");
        Json.put(m, "status", "left");
        return Reply.ok(Json.obj("challengecode", c.optInt("challengecode")));
    }

    // ---- rewards ---------------------------------------------------------------------------------

    /** A finished challenge (value at target) or a completed habit program earns its points once. */
    private Reply reward(Req r) {
        int habit = r.qi("habitid", 0), challengeId = r.qi("challengeid", 0);
        if (habit != 0) {
            JSONObject setting = b.store.find("habitrewards", "actionplanid", r.qi("actionid", 0));
            int points = setting == null ? 0 : setting.optInt("points");
            for (JSONObject l : b.store.where("pointsledger", "userno", userNo(r))) {
                if (l.optInt("habitid") == habit) return Reply.error("This reward has already been claimed.");
            }
            addPoints(r.user(), points, "Completed a habit", null);
            List<JSONObject> ledger = b.store.where("pointsledger", "userno", userNo(r));
            Json.put(ledger.get(ledger.size() - 1), "habitid", habit);
            return Reply.ok(Json.obj("points", points));
        }
        JSONObject c = b.store.find("challenges", "challengeid", challengeId);
        JSONObject m = c == null ? null : membership(c.optInt("challengecode"), userNo(r));
        if (m == null) return Reply.error("You have not joined this challenge.");
        double value = "team".equals(c.optString("type")) ? teamValue(m.optInt("teamcode")) : m.optDouble("value", 0);
        if (value < c.optInt("target")) return Reply.error("The challenge target has not been reached yet.");
        if (m.optBoolean("rewarded")) return Reply.error("This reward has already been claimed.");
        Json.put(m, "rewarded", true);
        addPoints(r.user(), c.optInt("rewardpoints"), "Completed the challenge: " + c.optString("title"), null);
        return Reply.ok(Json.obj("points", c.optInt("rewardpoints")));
    }

    /** Ways to earn: the rewards of the challenges the user can still finish. */
    private Reply earn(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject c : b.store.table("challenges")) {
            JSONObject m = membership(c.optInt("challengecode"), userNo(r));
            if ("complete".equals(status(c)) || m != null && m.optBoolean("rewarded")) continue;
            out.put(Json.obj("id", c.optInt("challengecode"), "code", c.optInt("rewardpoints"), "description", "Complete the challenge: " + c.optString("title"),
                    "points", c.optInt("rewardpoints"), "validuntil", c.optString("enddate")));
        }
        return Reply.ok(out);
    }

    private Reply history(Req r) {
        List<JSONObject> rows = b.store.where("pointsledger", "userno", userNo(r));
        JSONArray out = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) out.put(Json.pick(rows.get(i), "description", "points", "dateclaimed", "rewardcode"));
        return Reply.ok(out);
    }

    private Reply catalogueOfRewards(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject g : b.store.table("rewardcatalog")) {
            out.put(Json.obj("id", g.optInt("id"), "code", g.optInt("amount"), "amount", g.optInt("amount"), "description", g.optString("description"),
                    "points", g.optInt("points"), "validuntil", Dates.dayStamp(g.optInt("validday", 180))));
        }
        return Reply.ok(out);
    }

    private Reply redeem(Req r) {
        int points = r.qi("points", 0);
        // The redeem screen shows a refusal only from a "message" that holds "error".
        if (points <= 0) return Reply.json(Json.obj("message", "error: Please choose a reward."));
        if (r.user().optInt("points") < points) return Reply.json(Json.obj("message", "error: You don't have enough reward points for this reward."));
        String code = String.format(Locale.US, "GC-%d-%04d", r.qi("amount", 0), b.store.nextId() % 10000);
        Json.put(r.user(), "points", r.user().optInt("points") - points);
        b.store.insert("pointsledger", Json.obj("userno", userNo(r), "description", r.q("description").isEmpty() ? "Gift check" : r.q("description"),
                "points", points, "dateclaimed", Json.now(), "rewardcode", code));
        return Reply.ok(Json.obj("rewardcode", code, "points", r.user().optInt("points")));
    }
}
