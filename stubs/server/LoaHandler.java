// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import static server.Router.Auth.OPEN;
import static server.Router.Auth.USER;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LOA (letter of authorization) requests: new request, list, details, chat, attachments, change, cancel, and the
 * approved LOA as a small PDF. New requests wait in status QUEUED (the care team approves them: set "status",
 * "loano", "doctorname", "approvedamount" from a test through LocalServer.store()).
 */
public final class LoaHandler implements Handler {
    private final Backend b;

    LoaHandler(Backend b) {
        this.b = b;
    }

    @Override
    public void register(Router r) {
        r.get("getrequestloaconcern", USER, req -> Reply.ok(Json.arr(b.store.table("loaconcerns"))));
        r.get("getloaimagecategory", USER, req -> Reply.ok(Json.arr(b.store.table("loaimagecategories"))));
        r.post("insertrequestloa/members", USER, this::create);
        r.get("requestloa/members", USER, this::listOfMember);
        r.get("memberrequestloa", USER, this::listOfFamily);
        r.get("requestloainfo/members", USER, this::info);
        r.post("updaterequestloainfo/members", USER, this::update);
        r.post("cancelrequestloa/members", USER, this::cancel);
        r.get("removerequestloa", USER, this::cancel);
        r.get("requestloadiscussion/members", USER, this::discussion);
        r.post("insertrequestloadiscussion/members", USER, this::post);
        r.get("requestloaimages/members", USER, this::images);
        r.post("insertrequestloaimage/members", USER, this::addImage);
        r.post("removeloaimage/members", USER, this::removeImage);
        r.get("loapdf/{loacode}", OPEN, this::pdf);
    }

    /** The LOA of a loacode if it covers the user's family, or null. */
    private JSONObject loa(Req r) {
        JSONObject l = b.store.find("loas", "loacode", r.q("loacode"));
        return l != null && b.familyCodes(r.user()).contains(l.optInt("membercode")) ? l : null;
    }

    private JSONObject view(JSONObject l) {
        JSONObject v = Json.pick(l, "loacode", "loano", "entryno", "status", "providercode", "dateavailed", "dateposted", "loavalidity",
                "loaconcernno", "icdno", "otherdiagnosis", "membercode");
        JSONObject p = b.provider(l.optInt("providercode"));
        JSONObject m = b.member(l.optInt("membercode"));
        JSONObject concern = b.store.find("loaconcerns", "categcode", l.optInt("loaconcernno"));
        Json.put(v, "providername", Codec.enc("providername", p == null ? "" : p.optString("providername")));
        Json.put(v, "streetaddress", Codec.enc("streetaddress", p == null ? "" : p.optString("address")));
        Json.put(v, "membername", Codec.enc("membername", m == null ? "" : m.optString("membername")));
        Json.put(v, "memberno", Codec.enc("memberno", m == null ? "" : m.optString("memberno")));
        Json.put(v, "emailaddress", m == null ? "" : m.optString("emailaddress"));
        Json.put(v, "loaconcerndesc", concern == null ? "" : concern.optString("description"));
        Json.put(v, "imagectr", b.store.where("loaimages", "loacode", l.optInt("loacode")).size());
        return v;
    }

    private Reply list(List<JSONObject> rows, Req r) {
        rows.sort((x, y) -> y.optString("dateposted").compareTo(x.optString("dateposted")));
        JSONArray out = new JSONArray();
        for (JSONObject l : rows) out.put(view(l));
        return Reply.ok(BenefitsHandler.page(out, r.qi("pageno", 1), r.qi("rowctr", 0)));
    }

    private Reply listOfMember(Req r) {
        JSONObject m = b.ownMember(r, r.q("membercode"));
        if (m == null) return Reply.error("No member record was found.");
        return list(b.store.where("loas", "membercode", m.optInt("membercode")), r);
    }

    private Reply listOfFamily(Req r) {
        List<Integer> family = b.familyCodes(r.user());
        return list(b.store.filter("loas", l -> family.contains(l.optInt("membercode"))), r);
    }

    private String checkForm(Req r) {
        if (b.provider(r.qi("providercode", -1)) == null) return "Please choose a hospital or clinic.";
        if (Dates.parse(r.q("dateavailed")) == null) return "Please choose the date of your visit.";
        if (b.store.find("loaconcerns", "categcode", r.qi("loaconcernno", -1)) == null) return "Please choose the reason for your visit.";
        return null;
    }

    private void fill(JSONObject l, Req r) {
        Json.put(l, "providercode", r.qi("providercode", 0));
        Json.put(l, "dateavailed", Dates.stamp(r.q("dateavailed")));
        Json.put(l, "loaconcernno", r.qi("loaconcernno", 0));
        Json.put(l, "icdno", r.qi("icdno", 0));
        Json.put(l, "otherdiagnosis", r.q("otherdiagnosis"));
    }

    private Reply create(Req r) {
        JSONObject m = b.ownMember(r, r.q("membercode"));
        if (m == null) return Reply.error("Please choose who the LOA is for.");
        String bad = checkForm(r);
        if (bad != null) return Reply.error(bad);
        int code = b.store.nextId();
        JSONObject l = Json.obj("loacode", code, "loano", "", "entryno", "E-" + code, "membercode", m.optInt("membercode"),
                "userno", r.user().optInt("userno"), "dateposted", Json.now(), "loavalidity", "", "status", "QUEUED",
                "doctorname", "", "approvedamount", 0);
        fill(l, r);
        b.store.insert("loas", l);
        JSONObject p = b.provider(l.optInt("providercode"));
        AccountHandler.notify(b, r.user().optInt("userno"), "REQUEST LOA", code,
                "Your LOA request at " + p.optString("providername") + " has been received.");
        return Reply.ok(Json.obj("loacode", code));
    }

    private Reply info(Req r) {
        JSONObject l = loa(r);
        if (l == null) return Reply.error("This LOA request was not found.");
        boolean issued = "APPROVED".equals(l.optString("status")) || "USED".equals(l.optString("status"));
        return Reply.ok(Json.obj("loacode", l.optInt("loacode"), "status", l.optString("status"), "doctorname", l.optString("doctorname"),
                "icdno", l.optInt("icdno"), "otherdiagnosis", l.optString("otherdiagnosis"), "loano", l.optString("loano"),
                "approvedamount", l.optDouble("approvedamount", 0),
                "loapdfurl", Codec.enc("loapdfurl", issued ? b.root() + "loapdf/" + l.optInt("loacode") : "")));
    }

    private Reply update(Req r) {
        JSONObject l = loa(r);
        if (l == null) return Reply.error("This LOA request was not found.");
        if (!"QUEUED".equals(l.optString("status"))) return Reply.error("Only a queued LOA request can be changed.");
        String bad = checkForm(r);
        if (bad != null) return Reply.error(bad);
        fill(l, r);
        return Reply.ok(Json.obj("loacode", l.optInt("loacode")));
    }

    /** Both cancel calls show the answer as text: a JSON string. */
    private Reply cancel(Req r) {
        JSONObject l = loa(r);
        if (l == null) return Reply.json("This LOA request was not found.");
        if (!"QUEUED".equals(l.optString("status"))) return Reply.json("Only a queued LOA request can be cancelled.");
        Json.put(l, "status", "CANCELLED");
        Json.put(l, "remarks", r.q("remarks"));
        return Reply.json("Your LOA request has been cancelled.");
    }

    private Reply discussion(Req r) {
        JSONObject l = loa(r);
        if (l == null) return Reply.error("This LOA request was not found.");
        JSONArray out = new JSONArray();
        for (JSONObject d : b.store.where("loadiscussions", "loacode", l.optInt("loacode"))) {
            JSONObject v = Json.pick(d, "detno", "dateposted", "postedby", "postedbysource");
            Json.put(v, "discussion", Codec.enc("discussion", d.optString("discussion")));
            out.put(v);
        }
        return Reply.ok(out);
    }

    private Reply post(Req r) {
        JSONObject l = loa(r);
        if (l == null) return Reply.error("This LOA request was not found.");
        String text = Codec.decodeField("discussion", r.q("discussion")).trim();
        if (text.isEmpty()) return Reply.error("Please type your comment.");
        int detno = b.store.nextId();
        b.store.insert("loadiscussions", Json.obj("detno", detno, "loacode", l.optInt("loacode"), "dateposted", Json.now(),
                "postedby", r.q("postedby").isEmpty() ? "YOU" : r.q("postedby"), "postedbycode", r.qi("postedbycode", 0),
                "postedbyuser", r.q("postedbyuser"), "discussion", text, "postedbysource", "MEMBER"));
        return Reply.ok(Json.obj("detno", detno));
    }

    private Reply images(Req r) {
        JSONObject l = loa(r);
        if (l == null) return Reply.error("This LOA request was not found.");
        JSONArray out = new JSONArray();
        for (JSONObject i : b.store.where("loaimages", "loacode", l.optInt("loacode"))) {
            JSONObject cat = b.store.find("loaimagecategories", "categcode", i.optInt("categcode"));
            out.put(Json.obj("detno", i.optInt("detno"), "categcode", i.optInt("categcode"),
                    "categname", cat == null ? "" : cat.optString("description"), "imageurl", b.fileUrl(i.optInt("fileid")),
                    "dateposted", i.optString("dateposted")));
        }
        return Reply.ok(out);
    }

    private Reply addImage(Req r) {
        JSONObject l = loa(r);
        if (l == null) return Reply.error("This LOA request was not found.");
        if ("CANCELLED".equals(l.optString("status"))) return Reply.error("This LOA request has been cancelled.");
        if (r.q("base64").trim().isEmpty()) return Reply.error("No image was received.");
        if (b.store.find("loaimagecategories", "categcode", r.qi("categcode", -1)) == null) return Reply.error("Please choose the kind of file.");
        JSONObject f = b.saveFile(r.q("base64"), "", "jpg");
        b.store.insert("loaimages", Json.obj("detno", b.store.nextId(), "loacode", l.optInt("loacode"), "categcode", r.qi("categcode", 0),
                "fileid", f.optInt("fileid"), "dateposted", Json.now(), "postedby", r.qi("postedby", 0)));
        return Reply.ok(Codec.enc("imageurl", b.fileUrl(f.optInt("fileid"))));
    }

    private Reply removeImage(Req r) {
        JSONObject l = loa(r);
        if (l == null) return Reply.error("This LOA request was not found.");
        if (!"QUEUED".equals(l.optString("status"))) return Reply.error("Files can be removed only while the request is queued.");
        for (JSONObject i : b.store.where("loaimages", "loacode", l.optInt("loacode"))) {
            if (i.optInt("detno") == r.qi("detno", -1)) {
                b.store.remove("loaimages", i);
                return Reply.ok(Json.obj("detno", i.optInt("detno")));
            }
        }
        return Reply.error("This file was not found.");
    }

    /** The issued LOA as a one-page PDF (the details screen shows loapdfurl). */
    private Reply pdf(Req r) {
        JSONObject l = b.store.find("loas", "loacode", r.q("loacode"));
        if (l == null || l.optString("loano").isEmpty()) return Reply.notFound(r.path);
        JSONObject m = b.member(l.optInt("membercode"));
        JSONObject p = b.provider(l.optInt("providercode"));
        String[] lines = {"LETTER OF AUTHORIZATION " + l.optString("loano"), "Patient: " + m.optString("membername"),
                "Member no: " + m.optString("memberno"), "Provider: " + p.optString("providername"),
                "Date of availment: " + Dates.day(l.optString("dateavailed")), "Valid until: " + Dates.day(l.optString("loavalidity")),
                "Approved amount: PHP " + String.format(java.util.Locale.US, "%,.2f", l.optDouble("approvedamount")),
                "Doctor: " + l.optString("doctorname")};
        return Reply.file("application/pdf", Pdf.text(lines).getBytes(StandardCharsets.ISO_8859_1));
    }
}
