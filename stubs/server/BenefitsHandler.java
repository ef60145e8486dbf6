// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import static server.Router.Auth.USER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Benefits: the plan's benefit limits (medical and life), the availment history with LOA reports, excess of
 * benefits, and the consumption per benefit (MBL / DDL by intervening illness, ABL with its limit).
 * Every amount "remaining" is computed from the limit and the member's claims in date order.
 */
public final class BenefitsHandler implements Handler {
    private final Backend b;

    BenefitsHandler(Backend b) {
        this.b = b;
    }

    @Override
    public void register(Router r) {
        r.get("members/benefitplans", USER, this::benefitPlans);
        r.get("members/lifebenefits", USER, this::lifeBenefits);
        r.get("medical_history/members", USER, this::history);
        r.get("member/loareport", USER, this::loaReport);
        r.get("member/loareportmisc", USER, this::loaReportMisc);
        r.get("eob/members", USER, this::excess);
        r.get("members/getclaimmbl", USER, this::mblClaims);
        r.get("members/getintervingdetails", USER, this::interveningClaims);
        r.get("members/getclaimabl", USER, this::ablClaims);
        r.get("members/getablconsumption", USER, this::ablConsumption);
        r.get("members/getclaimdescription", USER, this::claimDescription);
    }

    private JSONObject member(Req r) {
        return b.ownMember(r, r.q("membercode"));
    }

    private List<JSONObject> plans(JSONObject m) {
        return b.store.where("benefitplans", "plan", m.optInt("plancode"));
    }

    private JSONObject plan(JSONObject m, int planCode) {
        for (JSONObject p : plans(m)) if (p.optInt("plancode") == planCode) return p;
        return null;
    }

    /** The member's claims, oldest first, each with "remainingamount" after it. */
    private List<JSONObject> claims(JSONObject m) {
        List<JSONObject> list = b.store.where("claims", "membercode", m.optInt("membercode"));
        list.sort((x, y) -> x.optString("dateavailed").compareTo(y.optString("dateavailed")));
        Map<String, Double> used = new HashMap<>();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list) {
            JSONObject p = plan(m, c.optInt("plancode"));
            String group = c.optInt("plancode") + "/" + ("MBL".equals(p == null ? "" : p.optString("plantype")) ? c.optInt("interveningno") : 0);
            double total = used.getOrDefault(group, 0.0) + c.optDouble("amount", 0);
            used.put(group, total);
            JSONObject v = Json.copy(c);
            Json.put(v, "remainingamount", p == null ? 0 : Math.max(0, p.optDouble("limitamount") - total));
            out.add(v);
        }
        return out;
    }

    private Reply benefitPlans(Req r) {
        JSONObject m = member(r);
        if (m == null) return Reply.error("No member record was found.");
        JSONArray out = new JSONArray();
        for (JSONObject p : plans(m)) out.put(Json.pick(p, "plancode", "planname", "plantype", "limittype", "limitamount", "unit"));
        return Reply.ok(out);
    }

    private Reply lifeBenefits(Req r) {
        JSONObject m = member(r);
        if (m == null) return Reply.error("No member record was found.");
        JSONArray out = new JSONArray();
        for (JSONObject p : b.store.where("lifebenefits", "plan", m.optInt("plancode"))) out.put(Json.pick(p, "planname", "benefitamount"));
        return Reply.ok(out);
    }

    /** Newest first; "rowctr" limits the rows of page "pageno" (0 = all). */
    private Reply history(Req r) {
        JSONObject m = member(r);
        if (m == null) return Reply.error("No member record was found.");
        List<JSONObject> all = claims(m);
        JSONArray out = new JSONArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            out.put(Json.pick(all.get(i), "dateavailed", "caseno", "providername", "amount", "claimtype", "claimcode", "icdcode",
                    "icddisease", "remainingamount", "description", "loano", "casetype"));
        }
        return Reply.ok(page(out, r.qi("pageno", 1), r.qi("rowctr", 0)));
    }

    static JSONArray page(JSONArray all, int page, int rows) {
        if (rows <= 0) return all;
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, page - 1) * rows; i < all.length() && out.length() < rows; i++) out.put(all.opt(i));
        return out;
    }

    /** The LOA of a loano (or of the case number the history shows), if it covers the user's family. */
    private JSONObject loa(Req r) {
        String key = r.q("loano").trim();
        for (JSONObject l : b.store.table("loas")) {
            JSONObject rep = l.optJSONObject("report");
            boolean hit = key.equals(l.optString("loano")) || rep != null && key.equals(rep.optString("caseno"));
            if (!hit) {
                for (JSONObject c : b.store.where("claims", "caseno", key)) hit |= c.optString("loano").equals(l.optString("loano"));
            }
            if (hit && !l.optString("loano").isEmpty() && b.familyCodes(r.user()).contains(l.optInt("membercode"))) return l;
        }
        return null;
    }

    private Reply loaReport(Req r) {
        JSONObject l = loa(r);
        if (l == null || l.optJSONObject("report") == null) return Reply.ok(new JSONArray());
        JSONObject rep = l.optJSONObject("report");
        JSONObject patient = b.member(l.optInt("membercode"));
        JSONObject principal = b.member(patient.optInt("principalmembercode", patient.optInt("membercode")));
        JSONObject p = b.provider(l.optInt("providercode"));
        JSONObject v = Json.copy(rep);
        Json.put(v, "claimcode", rep.optInt("caseno"));
        Json.put(v, "loa", l.optString("loano"));
        Json.put(v, "dateissued", l.optString("dateposted"));
        Json.put(v, "loavalidity", l.optString("loavalidity"));
        Json.put(v, "nameofpatient", Codec.enc("nameofpatient", patient.optString("membername")));
        Json.put(v, "companyname", Codec.enc("companyname", patient.optString("companyname")));
        Json.put(v, "contactno", Codec.enc("contactno", principal.optString("mobile")));
        Json.put(v, "age", Dates.age(patient.optString("birthdate")));
        Json.put(v, "gender", patient.optString("gender"));
        Json.put(v, "principalmember", principal.optString("membername"));
        Json.put(v, "hospitalname", p == null ? "" : p.optString("providername"));
        Json.put(v, "doctorname", l.optString("doctorname"));
        return Reply.ok(Json.arr(java.util.Collections.singletonList(v)));
    }

    private Reply loaReportMisc(Req r) {
        JSONObject l = loa(r);
        JSONArray misc = l == null ? null : l.optJSONArray("misc");
        return Reply.ok(misc == null ? new JSONArray() : misc);
    }

    private Reply excess(Req r) {
        JSONObject m = member(r);
        if (m == null) return Reply.error("No member record was found.");
        JSONArray out = new JSONArray();
        for (JSONObject c : claims(m)) {
            if (c.optDouble("eobamount", 0) > 0) out.put(Json.pick(c, "caseno", "dateavailed", "providername", "claimtype", "eobamount", "claimcode"));
        }
        return Reply.ok(out);
    }

    private List<JSONObject> planClaims(Req r, JSONObject m) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : claims(m)) if (c.optInt("plancode") == r.qi("plancode", -1)) out.add(c);
        return out;
    }

    /** MBL / DDL consumption, one row per availment. */
    private Reply mblClaims(Req r) {
        JSONObject m = member(r);
        if (m == null) return Reply.error("No member record was found.");
        JSONArray out = new JSONArray();
        for (JSONObject c : planClaims(r, m)) {
            out.put(Json.obj("category", c.optString("category"), "dateavailed", c.optString("dateavailed"),
                    "datedischarged", c.optString("datedischarged"), "basicamount", c.optDouble("amount"),
                    "interveningno", c.optInt("interveningno"), "remainingamount", c.optDouble("remainingamount"),
                    "claimcode", c.optInt("claimcode"), "providername", c.optString("providername")));
        }
        return Reply.ok(out);
    }

    private static JSONObject claimRow(JSONObject c) {
        return Json.obj("claimcode", c.optInt("claimcode"), "providername", c.optString("providername"), "claimtype", c.optString("claimtype"),
                "dateavailed", c.optString("dateavailed"), "consumptionamount", c.optDouble("amount"));
    }

    private Reply interveningClaims(Req r) {
        JSONObject m = member(r);
        if (m == null) return Reply.error("No member record was found.");
        JSONArray out = new JSONArray();
        for (JSONObject c : planClaims(r, m)) {
            if (c.optInt("interveningno") == r.qi("intervininggroup", -1)) out.put(claimRow(c));
        }
        return Reply.ok(out);
    }

    private Reply ablClaims(Req r) {
        JSONObject m = member(r);
        if (m == null) return Reply.error("No member record was found.");
        JSONArray out = new JSONArray();
        for (JSONObject c : planClaims(r, m)) out.put(claimRow(c));
        return Reply.ok(out);
    }

    private Reply ablConsumption(Req r) {
        JSONObject m = member(r);
        if (m == null) return Reply.error("No member record was found.");
        JSONObject p = plan(m, r.qi("plancode", -1));
        if (p == null) return Reply.error("No such benefit in the member's plan.");
        double used = 0;
        for (JSONObject c : planClaims(r, m)) used += c.optDouble("amount", 0);
        double limit = p.optDouble("limitamount");
        return Reply.ok(Json.obj("basiclimitamount", limit, "totalbasic", used, "remainingbasic", Math.max(0, limit - used)));
    }

    /** The lines of a claim of the user's family: its description (one line per ';' part) and its diagnosis. */
    private Reply claimDescription(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject c : b.store.where("claims", "claimcode", r.qi("claimcode", -1))) {
            if (!b.familyCodes(r.user()).contains(c.optInt("membercode"))) continue;
            for (String line : c.optString("description").split(";")) if (!line.trim().isEmpty()) out.put(Json.obj("description", line.trim()));
            if (!c.optString("icdcode").isEmpty()) out.put(Json.obj("description", c.optString("icdcode") + " " + c.optString("icddisease")));
        }
        return Reply.ok(out);
    }
}
