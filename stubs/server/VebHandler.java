// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import static server.Router.Auth.USER;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Voluntary enrolment of dependents (VEB): the offer (notes, member types, packages, riders, plan options priced
 * by the enrollee's age), saving enrollees with their products, the enrolled members and their coverage, removing
 * a product, and prepaid payments with proof. Company codes: 401 regular (account type 1), 402 prepaid (type 3).
 */
public final class VebHandler implements Handler {
    private final Backend b;

    VebHandler(Backend b) {
        this.b = b;
    }

    @Override
    public void register(Router r) {
        r.get("vebbenefits", USER, this::notes);
        r.get("getmembertypes", USER, req -> Reply.ok(Json.arr(b.store.table("membertypes"))));
        r.get("getvebdependentreasons", USER, this::reasons);
        r.get("benefit/products", USER, req -> classes(req, "product"));
        r.get("benefit/packageriders", USER, req -> classes(req, "rider"));
        r.get("benefit/packageplan", USER, this::planOptions);
        r.get("vebenrollees", USER, this::enrollees);
        r.post("vebenrollees/savev2", USER, this::save);
        r.get("vebbenefitcoverage", USER, this::coverage);
        r.get("vebproducts/remove", USER, this::removeProduct);
        r.get("vebpaymentdetails", USER, this::payments);
        r.post("vebpaymentdetails/save", USER, this::savePayment);
    }

    /** The user's own member code: VEB enrolment is the principal's. */
    private int principal(Req r) {
        return r.user().optInt("membercode");
    }

    private Reply notes(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject n : b.store.where("vebnotes", "compcode", r.qi("compcode", -1))) out.put(Json.pick(n, "planno", "title", "description"));
        return Reply.ok(out);
    }

    /** Plain texts (the cart reads them with JsonStringParser.toStringList). */
    private Reply reasons(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject n : b.store.table("vebreasons")) out.put(n.optString("reason"));
        return Reply.ok(out);
    }

    private Reply classes(Req r, String kind) {
        JSONArray out = new JSONArray();
        for (JSONObject c : b.store.where("vebclasses", "compcode", r.qi("compcode", -1))) {
            if (kind.equals(c.optString("kind"))) out.put(Json.pick(c, "classcode", "classname", "classdetno", "detno"));
        }
        return Reply.ok(out);
    }

    /** Premiums grow with the enrollee's age. */
    static double ageFactor(int age) {
        return age < 18 ? 0.8 : age <= 40 ? 1.0 : age <= 60 ? 1.4 : 2.0;
    }

    private Reply planOptions(Req r) {
        JSONObject cls = null;
        for (JSONObject c : b.store.where("vebclasses", "classcode", r.q("classcode"))) {
            if (c.optInt("compcode") == r.qi("compcode", -1)) cls = c;
        }
        if (cls == null) return Reply.error("This package is not offered to you.");
        String birth = r.q("birthdate").trim();
        if (Dates.parse(birth) == null) return Reply.error("Please enter the birth date of the person to enrol.");
        double f = ageFactor(Dates.age(birth));
        JSONArray out = new JSONArray();
        for (JSONObject p : b.store.where("vebplans", "classcode", cls.optString("classcode"))) {
            out.put(Json.obj("tooltip", p.optString("tooltip"), "sobplancode", p.optString("sobplancode"), "sobplanname", p.optString("sobplanname"),
                    "planno", p.optInt("planno"), "compcode", cls.optInt("compcode"), "classno", cls.optInt("detno"),
                    "premiumamount", Math.round(p.optDouble("premium") * f), "limitamount", p.optDouble("limitamount"),
                    "premiumrate3", Math.round(p.optDouble("rate3", 0) * f), "premiumrate6", Math.round(p.optDouble("rate6", 0) * f),
                    "premiumrate12", Math.round(p.optDouble("rate12", 0) * f), "eligiblecalls", p.optInt("eligiblecalls"),
                    "eligiblecall3", p.optInt("calls3"), "eligiblecall6", p.optInt("calls6"), "eligiblecall12", p.optInt("calls12")));
        }
        return Reply.ok(out);
    }

    private static double premium(JSONObject e) {
        double t = 0;
        for (JSONObject p : Json.list(e.optJSONArray("products"))) t += p.optDouble("premiumamount", 0);
        return t;
    }

    private static String civilStatusName(int code) {
        switch (code) {
            case 1: return "SINGLE";
            case 2: return "MARRIED";
            case 3: return "WIDOWED";
            default: return "";
        }
    }

    private JSONObject view(JSONObject e) {
        JSONObject v = Json.pick(e, "relationship", "birthdate", "gender", "dateencoded", "dateapproved", "accounttype", "enrolleecode",
                "membercode", "principalcode", "approvedby", "civilstatus", "coverage", "product", "rider1", "rider2", "rider3");
        for (String k : new String[] {"firstname", "lastname", "miname", "suffix"}) Json.put(v, k, Codec.enc(k, e.optString(k)));
        Json.put(v, "membername", Codec.enc("membername", (e.optString("lastname") + ", " + e.optString("firstname") + " " + e.optString("miname")).trim().toUpperCase(Locale.US)));
        Json.put(v, "civilstatusname", civilStatusName(e.optInt("civilstatus")));
        Json.put(v, "age", Dates.age(e.optString("birthdate")));
        Json.put(v, "totalpremium", e.optDouble("totalpremium", premium(e)));
        return v;
    }

    private Reply enrollees(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject e : b.store.where("vebenrollees", "principalcode", principal(r))) out.put(view(e));
        return Reply.ok(out);
    }

    /** enrolleeList: the app's hand-built JSON text, names field-encoded; enrolleecode 0 = a new enrollee. */
    private Reply save(Req r) {
        if (principal(r) == 0 || r.qi("principalcode", -1) != principal(r)) return Reply.error("Only the principal member can enrol dependents.");
        JSONArray list;
        try {
            list = new JSONArray(r.q("enrolleeList"));
        } catch (Exception e) {
            return Reply.error("The list of enrollees could not be read.");
        }
        if (list.length() == 0) return Reply.error("Please add at least one person to enrol.");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject in : Json.list(list)) {
            String first = Codec.decodeField("firstname", in.optString("firstname")), last = Codec.decodeField("lastname", in.optString("lastname"));
            String birth = in.optString("birthdate").trim();
            if (first.isEmpty() || last.isEmpty()) return Reply.error("Please enter the name of each person to enrol.");
            if (Dates.parse(birth) == null) return Reply.error("Please enter the birth date of " + first + ".");
            JSONArray products = new JSONArray();
            for (JSONObject p : Json.list(in.optJSONArray("productlist"))) {
                products.put(Json.obj("detno", b.store.nextId(), "planno", p.optInt("planno"), "classno", p.optInt("classno"),
                        "classcode", p.optString("classcode"), "premiumamount", p.optDouble("premiumamount", 0),
                        "limitamount", p.optDouble("limitamount", 0), "eligiblecalls", p.optInt("eligiblecalls")));
            }
            if (products.length() == 0) return Reply.error("Please choose a package for " + first + ".");
            rows.add(Json.obj("enrolleecode", in.optInt("enrolleecode"), "principalcode", principal(r), "membercode", in.optInt("membercode"),
                    "compcode", r.qi("compcode", 0), "accounttype", r.qi("accounttype", 1), "firstname", first, "lastname", last,
                    "miname", Codec.decodeField("miname", in.optString("miname")), "suffix", Codec.decodeField("suffix", in.optString("suffix")),
                    "relationship", in.optString("relationship"), "birthdate", Dates.stamp(birth), "civilstatus", in.optInt("civilstatus"),
                    "gender", in.optString("gender"), "coverage", in.optInt("coverage"), "dependentreasons", in.optString("dependentreasons"),
                    "product", in.optInt("product"), "rider1", in.optInt("rider1"), "rider2", in.optInt("rider2"), "rider3", in.optInt("rider3"),
                    "classorder", in.optInt("classorder"), "totalpremium", in.optDouble("totalpremium", 0), "dateencoded", Json.now(),
                    "dateapproved", "", "approvedby", 0, "products", products));
        }
        JSONArray codes = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject old = row.optInt("enrolleecode") == 0 ? null : b.store.find("vebenrollees", "enrolleecode", row.optInt("enrolleecode"));
            if (old != null && old.optInt("principalcode") == principal(r)) {
                Json.put(row, "dateencoded", old.optString("dateencoded"));
                b.store.remove("vebenrollees", old);
            } else {
                Json.put(row, "enrolleecode", b.store.nextId());
            }
            b.store.insert("vebenrollees", row);
            codes.put(row.optInt("enrolleecode"));
            AccountHandler.notify(b, r.user().optInt("userno"), "VEB ENROLLEE", row.optInt("enrolleecode"),
                    row.optString("firstname") + " " + row.optString("lastname") + " has been enrolled and waits for approval.");
        }
        return Reply.ok(Json.obj("enrolleecodes", codes));
    }

    private JSONObject enrollee(Req r) {
        JSONObject e = b.store.find("vebenrollees", "enrolleecode", r.q("enrolleecode"));
        return e != null && e.optInt("principalcode") == principal(r) ? e : null;
    }

    /** Which slot of the enrollee a class fills: PRODUCT, RIDER1..3 (index 0..3). */
    private static int slot(JSONObject e, int classNo) {
        String[] keys = {"product", "rider1", "rider2", "rider3"};
        for (int i = 0; i < keys.length; i++) if (e.optInt(keys[i]) == classNo) return i;
        return -1;
    }

    private Reply coverage(Req r) {
        JSONObject e = enrollee(r);
        if (e == null) return Reply.error("This enrollee was not found.");
        List<Integer> seen = new ArrayList<>();
        JSONArray out = new JSONArray();
        for (JSONObject p : Json.list(e.optJSONArray("products"))) {
            int classNo = p.optInt("classno");
            if (seen.contains(classNo)) continue;
            seen.add(classNo);
            JSONObject cls = b.store.find("vebclasses", "detno", classNo);
            int slot = slot(e, classNo);
            JSONArray products = new JSONArray();
            double total = 0;
            for (JSONObject q : Json.list(e.optJSONArray("products"))) {
                if (q.optInt("classno") != classNo) continue;
                JSONObject plan = b.store.find("vebplans", "planno", q.optInt("planno"));
                total += q.optDouble("premiumamount", 0);
                products.put(Json.obj("sobplancode", plan == null ? "" : plan.optString("sobplancode"), "sobplanname", plan == null ? "" : plan.optString("sobplanname"),
                        "planno", q.optInt("planno"), "detno", q.optInt("detno"), "limitamount", q.optDouble("limitamount", 0), "classno", classNo,
                        "enrolleecode", e.optInt("enrolleecode"), "totalpremium", q.optDouble("premiumamount", 0), "eligiblecalls", q.optInt("eligiblecalls")));
            }
            out.put(Json.obj("type", slot <= 0 ? "PRODUCT" : "RIDER" + slot, "classname", cls == null ? "" : cls.optString("classname"),
                    "classcode", cls == null ? p.optString("classcode") : cls.optString("classcode"), "classno", String.valueOf(classNo),
                    "index", Math.max(slot, 0), "enrolleecode", e.optInt("enrolleecode"), "membercode", e.optInt("membercode"),
                    "principalcode", e.optInt("principalcode"), "totalpremium", total, "productList", products));
        }
        return Reply.ok(out);
    }

    /** producttype 1 = the package (the whole enrolment goes), 2..4 = rider 1..3. */
    private Reply removeProduct(Req r) {
        JSONObject e = enrollee(r);
        if (e == null) return Reply.error("This enrollee was not found.");
        int type = r.qi("producttype", 0), classNo = r.qi("classno", -1);
        if (type < 1 || type > 4) return Reply.error("Unknown product type.");
        if (type == 1) {
            b.store.remove("vebenrollees", e);
            return Reply.ok(Json.obj("removed", "all"));
        }
        JSONArray keep = new JSONArray();
        for (JSONObject p : Json.list(e.optJSONArray("products"))) {
            if (p.optInt("classno") != classNo) keep.put(p);
            else if (e.has("totalpremium")) Json.put(e, "totalpremium", e.optDouble("totalpremium") - p.optDouble("premiumamount", 0));
        }
        Json.put(e, "products", keep);
        Json.put(e, "rider" + (type - 1), 0);
        return Reply.ok(Json.obj("removed", classNo));
    }

    private Reply payments(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject p : b.store.where("vebpayments", "membercode", principal(r))) {
            out.put(Json.obj("paymentno", p.optInt("paymentno"), "paymentfacility", p.optString("paymentfacility"), "paymentdate", p.optString("paymentdate"),
                    "amount", p.optDouble("amount"), "imageurl", b.fileUrl(p.optInt("fileid"))));
        }
        return Reply.ok(out);
    }

    private Reply savePayment(Req r) {
        if (r.q("paymentfacility").trim().isEmpty() || "Select".equals(r.q("paymentfacility"))) return Reply.error("Please choose how you paid.");
        if (r.qd("amount", 0) <= 0) return Reply.error("Please enter the amount you paid.");
        if (Dates.parse(r.q("paymentdate")) == null) return Reply.error("Please enter the date of payment.");
        if (r.q("base64").trim().isEmpty()) return Reply.error("Please attach your proof of payment.");
        JSONObject f = b.saveFile(r.q("base64"), "", r.q("filetype"));
        int no = b.store.nextId();
        b.store.insert("vebpayments", Json.obj("paymentno", no, "membercode", principal(r), "paymentfacility", r.q("paymentfacility"),
                "amount", r.qd("amount", 0), "paymentdate", Dates.stamp(r.q("paymentdate")), "fileid", f.optInt("fileid")));
        return Reply.ok(Json.obj("paymentno", no));
    }
}
