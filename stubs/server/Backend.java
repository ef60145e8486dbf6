// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/** The server's state (data, sessions, gateway tokens) and the lookups the handlers share. */
public final class Backend {
    public final Store store;
    public final Sessions sessions = new Sessions();
    private final Set<String> gatewayTokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    /** The server root with a trailing "/", for URLs the answers carry (files, tracker base). */
    String root = "http://127.0.0.1/";

    Backend(Store store) {
        this.store = store;
    }

    /** The tracker / partner API token: the same source as the app's AppConfig.tokenB. */
    public String trackerToken() {
        return System.getProperty("app.tracker.token", "local-tracker-token");
    }

    public String root() {
        return root;
    }

    public String issueGatewayToken() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        String t = "gw." + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        gatewayTokens.add(t);
        return t;
    }

    /** null when the request carries the token the route needs, else the answer its callers expect. */
    Reply checkToken(Router.Auth auth, Req req) {
        Sessions.Session s = sessions.find(req.bearer);
        boolean signedIn = s != null && s.verified && !s.resetOnly;
        if (signedIn) {
            req.session = s;
            req.user = s.user;
        }
        switch (auth) {
            case OPEN:
                return null;
            case USER:
                return signedIn ? null : Reply.denied();
            case TRACKER:
                return trackerToken().equals(req.bearer) ? null
                        : Reply.json(401, Json.obj("error_code", "unauthorized", "error_message", "The access token is not valid."));
            case GATEWAY:
                return gatewayTokens.contains(req.bearer) ? null
                        : Reply.json(401, Json.obj("Error", "401", "Message", Reply.DENIED));
            case USER_OR_GATEWAY:
                return signedIn || gatewayTokens.contains(req.bearer) ? null : Reply.denied();
            default:
                return Reply.denied();
        }
    }

    // ---- shared lookups ------------------------------------------------------------------------

    /** A user by sign-in name: username, e-mail address or mobile number, without case. */
    public JSONObject userByName(String name) {
        String n = name == null ? "" : name.trim().toLowerCase(Locale.US);
        if (n.isEmpty()) return null;
        for (JSONObject u : store.table("users")) {
            if (n.equals(u.optString("username").toLowerCase(Locale.US))
                    || n.equals(u.optString("emailaddress").toLowerCase(Locale.US))
                    || n.equals(u.optString("mobileno").toLowerCase(Locale.US))) {
                return u;
            }
        }
        return null;
    }

    public JSONObject userByNo(int userNo) {
        return store.find("users", "userno", userNo);
    }

    /** The member record (MemberInfo keys) of a member code, or null. */
    public JSONObject member(int memberCode) {
        return memberCode == 0 ? null : store.find("members", "membercode", memberCode);
    }

    /** The member of a member code or a member number (some screens send memberno as "membercode"). */
    public JSONObject memberByCodeOrNo(String codeOrNo) {
        JSONObject m = store.find("members", "membercode", codeOrNo);
        return m != null ? m : store.find("members", "memberno", codeOrNo);
    }

    /** The download URL of a stored file. */
    public String fileUrl(int fileId) {
        return root + "files/" + fileId;
    }

    /** A user's photo address: it stays the same and serves the latest picture they uploaded. */
    public String photoUrl(JSONObject user) {
        return root + "members/photo/" + user.optInt("userno");
    }

    /**
     * The member of a code or member number that the signed-in user may see: their own record or one of their
     * dependents; null otherwise (also for non-members).
     */
    public JSONObject ownMember(Req r, String codeOrNo) {
        JSONObject m = memberByCodeOrNo(codeOrNo == null ? "" : codeOrNo.trim());
        int own = r.user() == null ? 0 : r.user().optInt("membercode");
        if (m == null || own == 0) return null;
        return m.optInt("membercode") == own || m.optInt("principalmembercode") == own ? m : null;
    }

    /** The members a user's records cover: their own and their dependents' member codes. */
    public java.util.List<Integer> familyCodes(JSONObject user) {
        java.util.List<Integer> out = new java.util.ArrayList<>();
        int own = user.optInt("membercode");
        if (own == 0) return out;
        out.add(own);
        for (JSONObject m : store.where("members", "principalmembercode", own)) {
            if (m.optInt("membercode") != own) out.add(m.optInt("membercode"));
        }
        return out;
    }

    public JSONObject provider(int code) {
        return store.find("providers", "providercode", code);
    }

    /** Stores an uploaded file (Base64) and returns its row: fileid, filename, filetype, size, base64. */
    public JSONObject saveFile(String base64, String filename, String filetype) {
        int id = store.nextId();
        String b64 = base64 == null ? "" : base64.replaceAll("\\s", "");
        byte[] data;
        try {
            data = Base64.getDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            data = Base64.getMimeDecoder().decode(b64);
        }
        String type = filetype == null || filetype.isEmpty() ? "jpg" : filetype.replace(".", "").toLowerCase(Locale.US);
        JSONObject row = Json.obj("fileid", id, "filename", filename == null || filename.isEmpty() ? "file" + id + "." + type : filename,
                "filetype", type, "size", data.length, "base64", b64);
        return store.insert("files", row);
    }

    static String mimeOf(String type) {
        switch (type == null ? "" : type.toLowerCase(Locale.US)) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "bmp": return "image/bmp";
            case "pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }
}
