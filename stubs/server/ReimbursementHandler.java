// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import static server.Router.Auth.OPEN;
import static server.Router.Auth.USER;
import static server.Router.Auth.USER_OR_GATEWAY;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reimbursement claims: categories and claimable benefits, filing a claim with its official receipts (OR) and
 * files, the claim list and details, chat, added files and OR files, cancelling; the payout proof upload and the
 * payment status. New claims wait in status QUEUED / FOR CHECKING (the claims team moves them on).
 */
public final class ReimbursementHandler implements Handler {
    private final Backend b;

    ReimbursementHandler(Backend b) {
        this.b = b;
    }

    @Override
    public void register(Router r) {
        r.get("getreimbursementcategory", OPEN, req -> Reply.ok(Json.arr(b.store.table("claimcategories"))));
        r.get("members/reimbursementpayment/category", USER, this::claimableBenefits);
        r.get("getdisclaimers", OPEN, req -> Reply.ok(Json.obj("disclaimer", "Claims are evaluated on the documents submitted; "
                + "original documents may be asked for before payment.", "policyurl", "https://www.insurer.example/availment-procedures/")));
        r.post("members/reimbursement/save", USER, this::save);
        r.get("getreimbursement/members", USER, this::list);
        r.get("getsendimage", USER, this::list);
        r.get("reimbursementdiscussion/members", USER, this::discussion);
        r.post("insertreimbursementdiscussion/members", USER, this::post);
        r.get("reimbursementimage/members", USER, this::images);
        r.post("insertreimbursementimage/members/v3", USER, this::addImage);
        r.post("insertreimbursementimage/members/v4", USER, this::addImage);
        r.post("removereimbursementimage/members", USER, this::removeImage);
        r.post("insertorattachment/members", USER, this::addOrFile);
        r.post("insertorattachment/members/v2", USER, this::addOrFile);
        r.get("removesendpaymentattachments", USER, this::removeOrFile);
        r.get("removesendpaymentattachments/v2", USER, this::removeOrFile);
        r.get("cancelreimbursement/members/v2", USER, this::cancel);
        r.get("common/gentables", USER, req -> Reply.ok("CURRENCY".equalsIgnoreCase(req.q("tablename"))
                ? Json.arr(b.store.table("currencies")) : new JSONArray()));
        r.post("members/paymentmethodattachment/save", USER, this::paymentProof);
        r.get("members/updatepaymentstatus", USER_OR_GATEWAY, this::paymentStatus);
    }

    private Reply claimableBenefits(Req r) {
        JSONObject m = b.ownMember(r, r.q("membercode"));
        if (m == null) return Reply.error("No member record was found.");
        int type = r.qi("claimtype", 1);
        JSONArray out = new JSONArray();
        for (JSONObject c : b.store.where("claimbenefits", "plan", m.optInt("plancode"))) {
            if (c.optInt("claimtype") == type) {
                out.put(Json.pick(c, "detno", "plancode", "sacode", "sobplancode", "planname", "benefitcode", "description"));
            }
        }
        return Reply.ok(out);
    }

    /** The hand-built JSON texts of the create form (an empty list arrives as "]"). */
    private static JSONArray lenient(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private Reply save(Req r) {
        JSONObject m = b.ownMember(r, r.q("membercode"));
        if (m == null) return Reply.error("Please choose who the claim is for.");
        JSONObject p = b.provider(r.qi("providercode", -1));
        if (p == null) return Reply.error("Please choose the hospital or clinic.");
        if (Dates.parse(r.q("dateavailed")) == null) return Reply.error("Please enter the date of availment.");
        JSONArray ors = lenient(r.q("sendimagepaymentList"));
        if (ors.length() == 0) return Reply.error("Please add at least one official receipt.");
        int code = b.store.nextId();
        JSONArray payments = new JSONArray();
        for (JSONObject or : Json.list(ors)) {
            int orCode = b.store.nextId();
            JSONArray files = new JSONArray(), lines = new JSONArray();
            for (JSONObject a : Json.list(or.optJSONArray("attachmentList"))) files.put(fileRow(a.optString("base64"), a.optString("filename"), a.optString("filetype")));
            for (JSONObject l : Json.list(or.optJSONArray("orbreakdownList"))) {
                if (l.optBoolean("isdeleted")) continue;
                JSONObject benefit = b.store.find("claimbenefits", "detno", l.optInt("benefitlimitdetno"));
                lines.put(Json.obj("detno", b.store.nextId(), "amount", l.optDouble("amount", 0), "sacode", l.optInt("sacode"),
                        "plancode", benefit == null ? r.qi("plancode", 0) : benefit.optInt("plancode"), "benefitlimitdetno", l.optInt("benefitlimitdetno"),
                        "sadescription", l.optString("sadescription"), "dateencoded", Json.now()));
            }
            payments.put(Json.obj("detno", orCode, "ortype", 1, "orno", or.optString("orno"), "ordate", Dates.stamp(or.optString("ordate")),
                    "oramount", or.optDouble("oramount", 0), "attachments", files, "breakdown", lines));
        }
        JSONObject c = Json.obj("sendimagecode", code, "membercode", m.optInt("membercode"), "userno", r.user().optInt("userno"),
                "providercode", p.optInt("providercode"), "dateavailed", Dates.stamp(r.q("dateavailed")), "dateposted", Json.now(),
                "plancode", r.qi("plancode", 0), "claimtype", r.qi("claimtype", 1), "icdno", r.qi("icdno", 0), "otherdiagnosis", r.q("otherdiagnosis"),
                "status", "QUEUED", "requirementstatusname", "FOR CHECKING", "claimno", "RC-" + code, "endorsementno", "",
                "subject", "Reimbursement claim", "description", r.q("otherdiagnosis"), "remarks", "", "payments", payments);
        b.store.insert("reimbursements", c);
        for (JSONObject a : Json.list(lenient(r.q("attachmentList")))) {
            JSONObject f = b.saveFile(a.optString("base64"), "", a.optString("filetype"));
            b.store.insert("claimimages", Json.obj("detno", b.store.nextId(), "sendimagecode", code, "fileid", f.optInt("fileid"),
                    "categcode", a.optInt("categcode"), "filetype", f.optString("filetype"), "filename", f.optString("filename"), "dateposted", Json.now()));
        }
        for (String text : new String[] {r.q("disclaimer"), r.q("disclaimer2")}) {
            if (!text.trim().isEmpty()) addPost(code, "CARE TEAM", "HMO", text.trim());
        }
        AccountHandler.notify(b, r.user().optInt("userno"), "REIMBURSEMENT CLAIM", code,
                "Your reimbursement claim at " + p.optString("providername") + " has been received.");
        return Reply.ok(code);
    }

    private JSONObject fileRow(String base64, String name, String type) {
        JSONObject f = b.saveFile(base64, name, type);
        return Json.obj("detno", b.store.nextId(), "fileid", f.optInt("fileid"), "filename", f.optString("filename"), "filetype", f.optString("filetype"));
    }

    /** The claim of "sendimagecode" if it covers the user's family, or null. */
    private JSONObject claim(Req r) {
        JSONObject c = b.store.find("reimbursements", "sendimagecode", r.q("sendimagecode"));
        return c != null && b.familyCodes(r.user()).contains(c.optInt("membercode")) ? c : null;
    }

    /** The principal's code lists the whole family's claims; a dependent's code lists theirs. */
    private Reply list(Req r) {
        JSONObject m = b.ownMember(r, r.q("membercode"));
        if (m == null) return Reply.error("No member record was found.");
        List<Integer> codes = m.optInt("membercode") == r.user().optInt("membercode") ? b.familyCodes(r.user())
                : java.util.Collections.singletonList(m.optInt("membercode"));
        List<JSONObject> rows = b.store.filter("reimbursements", c -> codes.contains(c.optInt("membercode")));
        rows.sort((x, y) -> y.optString("dateposted").compareTo(x.optString("dateposted")));
        JSONArray out = new JSONArray();
        for (JSONObject c : rows) out.put(view(c));
        return Reply.ok(BenefitsHandler.page(out, r.qi("pageno", 1), r.qi("rowctr", 0)));
    }

    private JSONObject view(JSONObject c) {
        JSONObject v = Json.pick(c, "sendimagecode", "dateposted", "subject", "description", "claimno", "endorsementno", "dateavailed",
                "status", "membercode", "requirementstatusname", "remarks");
        JSONObject p = b.provider(c.optInt("providercode"));
        JSONObject m = b.member(c.optInt("membercode"));
        List<JSONObject> posts = b.store.where("claimdiscussions", "sendimagecode", c.optInt("sendimagecode"));
        JSONArray payments = new JSONArray();
        double total = 0;
        for (JSONObject pay : Json.list(c.optJSONArray("payments"))) {
            total += pay.optDouble("oramount", 0);
            JSONArray files = new JSONArray(), lines = new JSONArray();
            for (JSONObject a : Json.list(pay.optJSONArray("attachments"))) {
                files.put(Json.obj("detno", a.optInt("detno"), "orcode", pay.optInt("detno"), "filename", a.optString("filename"),
                        "filetype", a.optString("filetype"), "imageurl", Codec.enc("imageurl", b.fileUrl(a.optInt("fileid"))),
                        "sysfilename", "f" + a.optInt("fileid") + "." + a.optString("filetype")));
            }
            for (JSONObject l : Json.list(pay.optJSONArray("breakdown"))) {
                JSONObject x = Json.copy(l);
                Json.put(x, "orcode", pay.optInt("detno"));
                lines.put(x);
            }
            payments.put(Json.obj("detno", pay.optInt("detno"), "sendimagecode", c.optInt("sendimagecode"), "ortype", pay.optInt("ortype"),
                    "orno", pay.optString("orno"), "ordate", pay.optString("ordate"), "oramount", pay.optDouble("oramount", 0),
                    "attachmentList", files, "paymentbreakdownList", lines));
        }
        Json.put(v, "id", c.optInt("sendimagecode"));
        Json.put(v, "statusdetail", c.optString("requirementstatusname"));
        Json.put(v, "amount", total);
        Json.put(v, "providername", Codec.enc("providername", p == null ? "" : p.optString("providername")));
        Json.put(v, "membername", Codec.enc("membername", m == null ? "" : m.optString("membername")));
        Json.put(v, "memberno", Codec.enc("memberno", m == null ? "" : m.optString("memberno")));
        Json.put(v, "discussioncount", posts.size());
        Json.put(v, "latestcomment", Codec.enc("discussion", posts.isEmpty() ? "" : posts.get(posts.size() - 1).optString("discussion")));
        Json.put(v, "newdiscussion", "0");
        Json.put(v, "newmemberdiscussion", "0");
        Json.put(v, "imagectr", b.store.where("claimimages", "sendimagecode", c.optInt("sendimagecode")).size());
        Json.put(v, "sendimagepaymentList", payments);
        return v;
    }

    private void addPost(int code, String by, String source, String text) {
        b.store.insert("claimdiscussions", Json.obj("detno", b.store.nextId(), "sendimagecode", code, "dateposted", Json.now(),
                "postedby", by, "postedbysource", source, "discussion", text));
    }

    /** Chat rows; "postedby" and "discussion" are field-encoded (the screen decodes both). */
    private Reply discussion(Req r) {
        JSONObject c = claim(r);
        if (c == null) return Reply.error("This claim was not found.");
        JSONArray out = new JSONArray();
        for (JSONObject d : b.store.where("claimdiscussions", "sendimagecode", c.optInt("sendimagecode"))) {
            out.put(Json.obj("detno", d.optInt("detno"), "dateposted", d.optString("dateposted"), "postedbysource", d.optString("postedbysource"),
                    "postedby", Codec.enc("postedby", d.optString("postedby")), "discussion", Codec.enc("discussion", d.optString("discussion"))));
        }
        return Reply.ok(out);
    }

    private Reply post(Req r) {
        JSONObject c = claim(r);
        if (c == null) return Reply.error("This claim was not found.");
        String text = Codec.decodeField("discussion", r.q("discussion")).trim();
        if (text.isEmpty()) return Reply.error("Please type your comment.");
        addPost(c.optInt("sendimagecode"), r.q("postedby").isEmpty() ? "YOU" : r.q("postedby"), "MEMBER", text);
        return Reply.ok(Json.obj("sendimagecode", c.optInt("sendimagecode")));
    }

    private Reply images(Req r) {
        JSONObject c = claim(r);
        if (c == null) return Reply.error("This claim was not found.");
        JSONArray out = new JSONArray();
        for (JSONObject i : b.store.where("claimimages", "sendimagecode", c.optInt("sendimagecode"))) {
            JSONObject cat = b.store.find("claimcategories", "categcode", i.optInt("categcode"));
            out.put(Json.obj("detno", i.optInt("detno"), "dateposted", i.optString("dateposted"),
                    "imageurl", Codec.enc("imageurl", b.fileUrl(i.optInt("fileid"))), "categname", cat == null ? "" : cat.optString("description"),
                    "categcode", i.optInt("categcode"), "filetype", i.optString("filetype"), "filename", i.optString("filename")));
        }
        return Reply.ok(out);
    }

    private String openFor(JSONObject c) {
        if (c == null) return "This claim was not found.";
        return "CANCELLED".equals(c.optString("status")) ? "This claim has been cancelled." : null;
    }

    private Reply addImage(Req r) {
        JSONObject c = claim(r);
        String bad = openFor(c);
        if (bad != null) return Reply.error(bad);
        if (r.q("base64").trim().isEmpty()) return Reply.error("No file was received.");
        if (b.store.find("claimcategories", "categcode", r.qi("categcode", -1)) == null) return Reply.error("Please choose the kind of file.");
        JSONObject f = b.saveFile(r.q("base64"), "", r.q("filetype"));
        int detno = b.store.nextId();
        b.store.insert("claimimages", Json.obj("detno", detno, "sendimagecode", c.optInt("sendimagecode"), "fileid", f.optInt("fileid"),
                "categcode", r.qi("categcode", 0), "filetype", f.optString("filetype"), "filename", f.optString("filename"), "dateposted", Json.now()));
        return Reply.ok(Json.obj("detno", detno));
    }

    private Reply removeImage(Req r) {
        JSONObject c = claim(r);
        String bad = openFor(c);
        if (bad != null) return Reply.error(bad);
        for (JSONObject i : b.store.where("claimimages", "sendimagecode", c.optInt("sendimagecode"))) {
            if (i.optInt("detno") == r.qi("detno", -1)) {
                b.store.remove("claimimages", i);
                return Reply.ok(Json.obj("detno", i.optInt("detno")));
            }
        }
        return Reply.error("This file was not found.");
    }

    private Reply addOrFile(Req r) {
        JSONObject c = claim(r);
        String bad = openFor(c);
        if (bad != null) return Reply.error(bad);
        for (JSONObject pay : Json.list(c.optJSONArray("payments"))) {
            if (pay.optInt("detno") == r.qi("orcode", -1)) {
                if (r.q("base64").trim().isEmpty()) return Reply.error("No file was received.");
                JSONObject row = fileRow(r.q("base64"), r.q("filename"), r.q("filetype"));
                pay.optJSONArray("attachments").put(row);
                return Reply.ok(Json.obj("detno", row.optInt("detno")));
            }
        }
        return Reply.error("This official receipt was not found.");
    }

    private Reply removeOrFile(Req r) {
        JSONObject c = claim(r);
        String bad = openFor(c);
        if (bad != null) return Reply.error(bad);
        for (JSONObject pay : Json.list(c.optJSONArray("payments"))) {
            JSONArray files = pay.optJSONArray("attachments");
            for (int i = 0; i < files.length(); i++) {
                if (files.optJSONObject(i).optInt("detno") == r.qi("detno", -1)) {
                    files.remove(i);
                    return Reply.ok(Json.obj("detno", r.qi("detno", -1)));
                }
            }
        }
        return Reply.error("This file was not found.");
    }

    private Reply cancel(Req r) {
        JSONObject c = claim(r);
        String bad = openFor(c);
        if (bad != null) return Reply.error(bad);
        if ("APPROVED".equals(c.optString("status")) || "PAID".equals(c.optString("status"))) return Reply.error("A settled claim can't be cancelled.");
        Json.put(c, "status", "CANCELLED");
        return Reply.ok(Json.obj("message", "Your reimbursement claim has been cancelled."));
    }

    /** The payout account's proof file: the answer's data is the link the gateway request carries. */
    private Reply paymentProof(Req r) {
        if (r.q("base64").trim().isEmpty()) return Reply.error("Please attach a proof of your bank account.");
        JSONObject f = b.saveFile(r.q("base64"), r.q("filename"), r.q("filetype"));
        b.store.insert("paymentproofs", Json.obj("userno", r.user().optInt("userno"), "membercode", r.qi("membercode", 0),
                "memberno", r.q("memberno"), "fileid", f.optInt("fileid"), "attachmenttype", r.qi("attachmenttype", 1)));
        return Reply.ok(b.fileUrl(f.optInt("fileid")));
    }

    /** Sent with the gateway token after the payout details: then the user is known by "userno". */
    private Reply paymentStatus(Req r) {
        JSONObject u = r.user() != null ? r.user() : b.userByNo(r.qi("userno", -1));
        if (u == null || r.user() == null && r.qi("userno", -1) != u.optInt("userno")) return Reply.error("No such user.");
        int status = r.qi("paymentstatus", -1);
        if (status < 0 || status > 2) return Reply.error("Unknown payment status.");
        Json.put(u, "paymentstatus", status);
        return Reply.ok(Json.obj("paymentstatus", status));
    }
}
